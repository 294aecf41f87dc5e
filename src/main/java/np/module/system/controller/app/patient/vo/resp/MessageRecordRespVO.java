/*
 * One message-record entry for the app: the item's id, title, material id and url, its status, the
 * questionnaire type, when it ran, qwUserId and qwHospitalName, the material type and the patient
 * id.
 */
package np.module.system.controller.app.patient.vo.resp;

import java.time.LocalDateTime;

import lombok.Data;

import np.module.base.enums.questionnaire.QuestionnaireTypeEnum;

/** 消息记录响应 */
@Data
public class MessageRecordRespVO {

    private String id;

    private String title;

    private String materialId;

    private String url;

    private String isStatus;

    private QuestionnaireTypeEnum questionnaireType;

    private LocalDateTime executionTime;

    private String qwUserId;

    private String qwHospitalName;

    private String materialType;

    private String patientId;

}
