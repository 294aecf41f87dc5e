/*
 * Builder-made query for questionnaire lists: one id or a list of ids, type, status, keyword,
 * hospital, one team, teams to include, teams to exclude, and paging. The picker test filters by
 * keyword, by status "1" and by neTeamIds.
 */
package np.module.system.controller.admin.questionnaire.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** 问卷查询参数 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QuestionnairePageParamVO {

    private String id;

    private List<String> ids;

    private String type;

    private String status;

    private String keyword;

    private String hospId;

    private String teamId;

    private List<String> teamIds;

    private List<String> neTeamIds;

    private Integer pageNo;

    private Integer pageSize;

}
