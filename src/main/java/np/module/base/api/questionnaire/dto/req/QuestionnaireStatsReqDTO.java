/*
 * Statistics filter by several questionnaire ids or a single one, a team, and a stats time given
 * as text.
 */
package np.module.base.api.questionnaire.dto.req;

import java.util.List;

import lombok.Data;

/** 问卷统计请求 */
@Data
public class QuestionnaireStatsReqDTO {

    private List<String> quesIds;

    private String quesId;

    private String teamId;

    private String statsTime;

}
