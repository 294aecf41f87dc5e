/*
 * Two constants with no fields, distinguishing patient from user records.
 */
package np.module.base.enums.user;

/**
 * 用户类型
 */
public enum UserTypeEnum {
    PATIENT,
    USER
}
