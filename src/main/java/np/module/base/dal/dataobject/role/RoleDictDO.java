/*
 * Row of role_dict: a user's role type, with that user's authorities stored together in one auths
 * string.
 */
package np.module.base.dal.dataobject.role;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;

/**
 * 用户角色
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("role_dict")
public class RoleDictDO extends BaseNoLogicDO {

    private String id;

    private String userId;

    private String roleType;

    private String auths;
}
