package np.module.base.dal.mysql.role;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import np.module.base.dal.dataobject.role.RoleDictDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 用户角色 Mapper
 */
@Mapper
public interface RoleDictMapper extends BaseMapper<RoleDictDO> {
}
