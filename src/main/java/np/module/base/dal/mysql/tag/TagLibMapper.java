package np.module.base.dal.mysql.tag;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import np.module.base.dal.dataobject.tag.TagLibDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 标签库 Mapper
 */
@Mapper
public interface TagLibMapper extends BaseMapper<TagLibDO> {
}
