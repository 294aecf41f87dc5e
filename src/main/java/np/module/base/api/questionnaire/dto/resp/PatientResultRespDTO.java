/*
 * A patient's view of a questionnaire and their answers: questionnaire content, show flags,
 * completion and archive state, patient identity, score, result and the raw answer rows.
 */
package np.module.base.api.questionnaire.dto.resp;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

import np.module.base.dal.dataobject.questionnaire.QuestionnairePatientResultDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnaireResultInfoDO;

/** 患者问卷结果响应 */
@Data
public class PatientResultRespDTO {

    private String quesId;

    private String quesName;

    private String hospId;

    private String contentData;

    private Boolean resultShow;

    private Boolean scoreShow;

    private Boolean finish;

    private Boolean archive;

    private String patientId;

    private String patientName;

    private String wxUserId;

    /**
     * Integer here, while the submission request carries totalScore as a Double.
     */
    private Integer totalScore;

    private String result;

    private String detail;

    private LocalDateTime submitTime;

    private List<QuestionnaireResultInfoDO> resultList;

    private List<QuestionnairePatientResultDO> subResultList;

}
