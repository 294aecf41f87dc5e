/*
 * Two plain constants with no fields; only name and ordinal identify them.
 */
package np.module.base.enums.event;

/**
 * 待办事件类型
 */
public enum EventTypeEnum {
    QUES,
    QUES_POSITIVE
}
