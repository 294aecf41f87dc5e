/*
 * Create-or-edit payload for a questionnaire library entry, with its content, display flags and
 * result score bands.
 */
package np.module.base.api.questionnaire.dto.req;

import java.util.List;

import lombok.Data;

import np.module.base.api.questionnaire.dto.QuestionnaireRuleInfoDTO;

/** 问卷新增或编辑请求 */
@Data
public class QuestionnaireSaveReqDTO {

    private String id;

    private String hospId;

    private String teamId;

    private String name;

    private String type;

    private String status;

    private String contentText;

    private String contentData;

    private String coverUrl;

    /**
     * Kept as a string here, while PatientResultRespDTO exposes the display flags as Boolean.
     */
    private String resultShow;

    private String scoreShow;

    private String creator;

    private List<QuestionnaireRuleInfoDTO> ruleInfoDTOList;

}
