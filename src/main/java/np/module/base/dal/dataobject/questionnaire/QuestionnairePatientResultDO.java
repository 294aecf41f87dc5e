/*
 * Row of questionnaire_patient_result: one sub-score by result type that belongs to the send named
 * in quesPatientId; requests carry a list of them.
 */
package np.module.base.dal.dataobject.questionnaire;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;

/**
 * 问卷子结果
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("questionnaire_patient_result")
public class QuestionnairePatientResultDO extends BaseNoLogicDO {

    private String id;

    private String quesPatientId;

    private String resultType;

    private Double score;
}
