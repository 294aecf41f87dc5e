/*
 * Hospital user summary with both string and numeric ids, plus WeChat id and status.
 */
package np.module.base.api.hospital.dto.resp;

import lombok.Data;

/** 用户信息响应 */
@Data
public class UserRespDTO {

    private String id;

    private Long userId;

    private String name;

    private String hospId;

    private String wechatId;

    private String status;

    private String authIdentity;

}
