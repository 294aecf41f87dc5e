/*
 * Profile of the signed-in user: ids, name, hospital and department, role, and the lists of
 * granted authorities and team ids.
 */
package np.module.base.api.hospital.dto.resp;

import java.util.List;

import lombok.Data;

/** 登录用户信息响应 */
@Data
public class UserLoginInfoRespDTO {

    private String id;

    private Long userId;

    private String name;

    private String hospId;

    private String department;

    private String departmentName;

    private String role;

    private List<String> authList;

    private List<String> teamIds;

}
