/*
 * Builds a ServiceException from an ErrorCode without throwing it, so callers must throw the
 * returned instance themselves.
 */
package np.framework.common.exception.util;

import np.framework.common.exception.ErrorCode;
import np.framework.common.exception.ServiceException;

/**
 * 业务异常工具
 */
public class ServiceExceptionUtil {

    public static ServiceException exception(ErrorCode errorCode) {
        return new ServiceException(errorCode);
    }
}
