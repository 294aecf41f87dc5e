/*
 * Parameters for sending one questionnaire to one patient: patient, questionnaire, event, sender
 * and hospital.
 */
package np.module.system.controller.app.questionnaire.vo;

import lombok.Data;

/** 单个患者问卷发送参数 */
@Data
public class SavePatientParamVO {

    private String patientId;

    private String quesId;

    private String eventId;

    private String sender;

    private String hospId;

}
