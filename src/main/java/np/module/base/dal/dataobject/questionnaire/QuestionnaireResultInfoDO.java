/*
 * Row of questionnaire_result_info: one answered question of a send, with its number, question
 * text, answer, score, supplement and positive marker.
 */
package np.module.base.dal.dataobject.questionnaire;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;

/**
 * 问卷答题详情
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("questionnaire_result_info")
public class QuestionnaireResultInfoDO extends BaseNoLogicDO {

    private String id;

    private String quesPatientId;

    private String quesId;

    private String patientId;

    private Integer questionNum;

    private String question;

    private String answer;

    /**
     * The score is text here, unlike the numeric scores elsewhere.
     */
    private String score;

    private String supplement;

    private String positive;
}
