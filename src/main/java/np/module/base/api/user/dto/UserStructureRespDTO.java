/*
 * Department tree node holding its direct users and its child departments, which nest the same
 * type recursively; departOrder carries the sort position.
 */
package np.module.base.api.user.dto;

import java.util.List;

import lombok.Data;

/** 部门用户结构响应 */
@Data
public class UserStructureRespDTO {

    private String departId;

    private String departName;

    private String deptWechatId;

    private String type;

    private Integer departOrder;

    private List<UserSimple> users;

    private List<UserStructureRespDTO> departments;

    /** 用户简要信息 */
    @Data
    public static class UserSimple {

        private String id;

        private String name;

    }

}
