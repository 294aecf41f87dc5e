/*
 * Row of questionnaire_patient: one send of a questionnaire to a patient, holding the patient name
 * and WeChat id, the sender and send method, then status, submit details, score, duration and
 * result.
 */
package np.module.base.dal.dataobject.questionnaire;

import java.time.LocalDateTime;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;
import np.module.base.enums.user.UserTypeEnum;

/**
 * 患者问卷（一次发送）
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("questionnaire_patient")
public class QuestionnairePatientDO extends BaseNoLogicDO {

    private String id;

    private String quesId;

    private String patientId;

    private String patientName;

    private String wxUserId;

    private String teamId;

    private String eventId;

    private String sender;

    private LocalDateTime sendTime;

    private String sendType;

    private String source;

    private String status;

    private LocalDateTime submitTime;

    private String submitUserId;

    /**
     * Enum-typed here, while QuestionnaireResultReqDTO sends submitUserType as a string.
     */
    private UserTypeEnum submitUserType;

    private Integer totalScore;

    private Integer writeDuration;

    private String result;

    private String detail;
}
