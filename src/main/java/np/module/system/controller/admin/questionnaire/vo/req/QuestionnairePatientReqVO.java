/*
 * Builder-made query for patient questionnaire sends. Patient, questionnaire and team each take a
 * single value or a list, and send time and submit time each take a start and an end bound. Event,
 * sender and status filters follow, along with an isAll flag and the page number and size.
 */
package np.module.system.controller.admin.questionnaire.vo.req;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** 患者问卷查询参数 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QuestionnairePatientReqVO {

    private String patientId;

    private List<String> patientIds;

    private String quesId;

    private List<String> quesIdList;

    private String teamId;

    private List<String> teamIdList;

    private String eventId;

    private String senderId;

    private String status;

    private LocalDateTime sendStartTime;

    private LocalDateTime sendEndTime;

    private LocalDateTime submitStartTime;

    private LocalDateTime submitEndTime;

    private Boolean isAll;

    private Integer pageNo;

    private Integer pageSize;

}
