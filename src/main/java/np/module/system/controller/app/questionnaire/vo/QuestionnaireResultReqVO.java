/*
 * Lookup for one patient's questionnaire result, keyed either by a send id or a preloaded send
 * row, or else by patient, questionnaire, event and a send date held as text.
 */
package np.module.system.controller.app.questionnaire.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import np.module.base.dal.dataobject.questionnaire.QuestionnairePatientDO;

/** 患者问卷结果查询参数 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QuestionnaireResultReqVO {

    private String quesPatientId;

    private QuestionnairePatientDO quesPatientDO;

    private String patientId;

    private String quesId;

    private String eventId;

    private String sendDate;

}
