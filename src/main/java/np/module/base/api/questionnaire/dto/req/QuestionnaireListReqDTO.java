/*
 * Questionnaire list filters by owner, type, status, keyword, hospital, team or patient, with
 * paging set to page 1 of 10 rows.
 */
package np.module.base.api.questionnaire.dto.req;

import lombok.Data;

/** 问卷列表查询请求 */
@Data
public class QuestionnaireListReqDTO {

    private String userId;

    private String type;

    private String status;

    private String keyword;

    private String hospId;

    private String teamId;

    private String patientId;

    private Integer pageNo = 1;

    private Integer pageSize = 10;

    private Boolean excludeTeamFlag;

}
