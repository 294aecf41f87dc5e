/*
 * Row of patients_wx_todo_record: a to-do tied to an event, with the event type as an enum, the
 * assigned user, execution time, status and hospital.
 */
package np.module.base.dal.dataobject.event;

import java.time.LocalDateTime;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;
import np.module.base.enums.event.EventTypeEnum;

/**
 * 患者待办记录
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("patients_wx_todo_record")
public class PatientsWxTodoRecordDO extends BaseNoLogicDO {

    private String id;

    private String eventId;

    private EventTypeEnum eventType;

    private String userId;

    private LocalDateTime executionTime;

    private String status;

    private String hospId;
}
