/*
 * Export request: the questionnaire id, the tag columns that lead each row, an optional team scope
 * with its display name, and switches for the send-time, submit-time and team columns.
 */
package np.module.system.controller.admin.questionnaire.vo.req;

import java.util.List;

import lombok.Data;

/** 问卷结果导出请求 */
@Data
public class QuestionnairePatientExportReqVO {

    private String quesId;

    private List<String> tagLibList;

    private String teamId;

    private String teamName;

    private Boolean isExportSendTime;

    private Boolean isExportSubmitTime;

    private Boolean isExportTeam;

}
