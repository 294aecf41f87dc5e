package np.module.base.service.role;

import java.util.List;
import java.util.Map;

import np.module.base.dal.dataobject.role.RoleDictDO;

/**
 * 用户角色服务
 */
public interface RoleDictService {

    /** 查询用户角色，没有时返回null */
    RoleDictDO getRoleByUserId(String userId);

    /** 用户id -> 角色类型 */
    Map<String, String> mapIdentityInUserIds(List<String> userIds);

    /** 查询用户的权限编码 */
    List<String> queryUserAuthList(String userId);

    /** 是否超级管理员 */
    Boolean isSuperAdmin(String userId);
}
