/*
 * Looks up a user's role row and derives from it the role type, the permission codes and the
 * super-admin check. The permission and super-admin methods both go through getRoleByUserId, so
 * they see the same single row.
 */
package np.module.base.service.role;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import np.module.base.dal.dataobject.role.RoleDictDO;
import np.module.base.dal.mysql.role.RoleDictMapper;
import np.module.base.enums.role.RoleTypeEnum;

import org.springframework.stereotype.Service;

@Service
public class RoleDictServiceImpl extends ServiceImpl<RoleDictMapper, RoleDictDO> implements RoleDictService {

    @Override
    public RoleDictDO getRoleByUserId(String userId) {
        // Passing false to getOne makes it return the first row instead of throwing when a user
        // has several rows, and null when the user has none.
        return getOne(new LambdaQueryWrapper<RoleDictDO>().eq(RoleDictDO::getUserId, userId), false);
    }

    @Override
    public Map<String, String> mapIdentityInUserIds(List<String> userIds) {
        Map<String, String> identityMap = new HashMap<>();
        if (CollUtil.isEmpty(userIds)) {
            return identityMap;
        }
        // putIfAbsent keeps the first role returned for each user, so with duplicate rows the
        // earlier one wins. Users without a role are absent from the map.
        lambdaQuery().in(RoleDictDO::getUserId, userIds).list()
                .forEach(role -> identityMap.putIfAbsent(role.getUserId(), role.getRoleType()));
        return identityMap;
    }

    @Override
    public List<String> queryUserAuthList(String userId) {
        RoleDictDO role = getRoleByUserId(userId);
        if (role == null || StrUtil.isEmpty(role.getAuths())) {
            return new ArrayList<>();
        }
        // auths is a comma-separated string. The split trims each part and drops empty ones, so
        // "a, b,,c" gives [a, b, c].
        return StrUtil.split(role.getAuths(), ',', true, true);
    }

    @Override
    public Boolean isSuperAdmin(String userId) {
        RoleDictDO role = getRoleByUserId(userId);
        // Compares the stored role type with the enum constant's name exactly; a user with no role
        // row yields false.
        return role != null && RoleTypeEnum.sys_admin.name().equals(role.getRoleType());
    }
}
