/*
 * Reads the current user from Spring Security's thread-bound security context.
 */
package np.framework.security.core.util;

import np.framework.security.core.LoginUser;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 安全服务工具类
 */
public class SecurityFrameworkUtils {

    public static LoginUser getLoginUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Returns null when there is no authentication or its principal is not a LoginUser, so
        // callers must check for null.
        if (authentication != null && authentication.getPrincipal() instanceof LoginUser loginUser) {
            return loginUser;
        }
        return null;
    }
}
