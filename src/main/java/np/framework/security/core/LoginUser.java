/*
 * Principal object holding the signed-in user's numeric id and uid string.
 */
package np.framework.security.core;

import lombok.Data;

/**
 * 登录用户
 */
@Data
public class LoginUser {

    private Long id;

    private String userUid;
}
