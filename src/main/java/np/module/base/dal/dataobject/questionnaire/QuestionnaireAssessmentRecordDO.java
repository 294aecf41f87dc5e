/*
 * Row of questionnaire_assessment_record: one scale assessment score and result for a patient
 * questionnaire send, also keyed by questionnaire and patient, with the type, score and result
 * fields that AssessmentDetailDTO carries.
 */
package np.module.base.dal.dataobject.questionnaire;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;

/**
 * 量表评估记录
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("questionnaire_assessment_record")
public class QuestionnaireAssessmentRecordDO extends BaseNoLogicDO {

    private String id;

    private String quesPatientId;

    private String quesId;

    private String patientId;

    private String type;

    private Double score;

    private String result;
}
