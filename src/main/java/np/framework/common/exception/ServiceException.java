/*
 * Unchecked business exception that takes both its message and its code from an ErrorCode when it
 * is built.
 */
package np.framework.common.exception;

import lombok.Getter;

/**
 * 业务逻辑异常
 */
@Getter
public class ServiceException extends RuntimeException {

    private final Integer code;

    public ServiceException(ErrorCode errorCode) {
        super(errorCode.getMsg());
        this.code = errorCode.getCode();
    }
}
