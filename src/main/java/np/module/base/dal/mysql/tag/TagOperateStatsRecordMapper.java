package np.module.base.dal.mysql.tag;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import np.module.base.dal.dataobject.tag.TagOperateStatsRecordDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 患者标签记录 Mapper
 */
@Mapper
public interface TagOperateStatsRecordMapper extends BaseMapper<TagOperateStatsRecordDO> {
}
