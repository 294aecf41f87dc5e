/*
 * Paged query for message records of a set of patients within a send-time window, filtered by
 * status, type and hospital; totalNum carries a Long total next to pageNo and pageSize.
 */
package np.module.system.controller.app.questionnaire.vo;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/** 问卷消息记录查询参数 */
@Data
public class QuesMessageRecordParamsVO {

    private List<String> patientIds;

    private LocalDateTime sendStartTime;

    private LocalDateTime sendEndTime;

    private String status;

    private String type;

    private String hospId;

    private Integer pageNo;

    private Integer pageSize;

    private Long totalNum;

}
