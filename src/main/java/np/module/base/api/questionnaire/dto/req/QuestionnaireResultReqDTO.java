/*
 * Submission of one patient's answers to a questionnaire send: identifiers, total score, timing,
 * submitter, and the answer rows and sub-scores typed directly as table entities.
 */
package np.module.base.api.questionnaire.dto.req;

import java.util.List;

import lombok.Data;

import np.module.base.dal.dataobject.questionnaire.QuestionnairePatientResultDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnaireResultInfoDO;

/** 问卷结果提交请求 */
@Data
public class QuestionnaireResultReqDTO {

    private String quesPatientId;

    private String patientId;

    private String quesId;

    private String eventId;

    private String sendDate;

    private String teamId;

    private Double totalScore;

    private Integer writeDuration;

    private String result;

    private String submitUserId;

    private String submitUserType;

    private String isTest;

    private String hospId;

    private String sender;

    /**
     * Per-question answer rows that reuse the persisted entity type instead of a separate DTO.
     */
    private List<QuestionnaireResultInfoDO> resultList;

    private List<QuestionnairePatientResultDO> subResultList;

}
