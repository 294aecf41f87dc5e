/*
 * One questionnaire send to a patient: sender, status, send and submit times, total score and
 * result; QuesStatsDetailRespDTO extends it.
 */
package np.module.base.api.record.dto.resp;

import java.time.LocalDateTime;

import lombok.Data;

/** 发送记录响应 */
@Data
public class RecordListRespDTO {

    private String id;

    private String quesId;

    private String patientId;

    private String patientName;

    private String teamId;

    private String sender;

    private String status;

    private LocalDateTime sendTime;

    private LocalDateTime submitTime;

    private Integer totalScore;

    private String result;

}
