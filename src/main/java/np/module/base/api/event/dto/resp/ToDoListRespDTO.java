/*
 * Response row for a to-do item that links an event, a patient and an assigned user, with its
 * type, status, time and target URL.
 */
package np.module.base.api.event.dto.resp;

import java.time.LocalDateTime;

import lombok.Data;

/** 待办事项响应 */
@Data
public class ToDoListRespDTO {

    private String id;

    private String eventId;

    private String patientId;

    private String patientName;

    private String eventContent;

    private String userId;

    private String userName;

    private String type;

    private String status;

    private LocalDateTime time;

    private String materialType;

    private String recordId;

    private String eventUrl;

}
