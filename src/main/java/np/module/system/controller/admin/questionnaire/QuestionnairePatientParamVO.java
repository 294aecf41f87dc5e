/*
 * Request for sending questionnaires in bulk, with patients grouped under each sender; in the send
 * test, attachmentIds carries the questionnaire ids, and a non-null teamId is stamped on every
 * send that results.
 */
package np.module.system.controller.admin.questionnaire;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

import np.module.base.dal.dataobject.patient.PatientsDO;

/** 问卷发送参数 */
@Data
public class QuestionnairePatientParamVO {

    private List<String> attachmentIds;

    private List<PatientSenderVO> patientSenderVOList;

    private List<String> quesIds;

    private List<String> allPatientIds;

    private List<String> allSenderIds;

    private String teamId;

    private LocalDateTime sendTime;

    private String source;

    private String sendType;

    private String eventId;

    /** 发送者及其患者 */
    @Data
    public static class PatientSenderVO {

        private String sender;

        private List<String> patientIds;

        /**
         * Whole patient rows, which the send test uses in place of patientIds.
         */
        private List<PatientsDO> patientDOS;

    }

}
