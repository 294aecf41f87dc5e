/*
 * Shared error codes, each pairing a numeric code with its message; the tests expect 401 and
 * 129004 as ServiceException codes.
 */
package np.module.system.enums;

import np.framework.common.exception.ErrorCode;

/**
 * 错误码常量
 */
public interface ErrorCodeConstants {

    ErrorCode AUTH_NOT_LOGIN = new ErrorCode(401, "账号未登录");

    ErrorCode QUESTIONNAIRE_NOT_EXIST = new ErrorCode(129001, "问卷不存在");

    ErrorCode USER_NOT_EXISTS = new ErrorCode(129004, "用户不存在");
}
