/*
 * Adds a query by id list to the generic MyBatis-Plus mapper for tag values.
 */
package np.module.base.dal.mysql.tag;

import java.util.List;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import np.module.base.api.tag.dto.req.TagLibRecordReqDTO;
import np.module.base.dal.dataobject.tag.TagLibRecordDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 标签值 Mapper
 */
@Mapper
public interface TagLibRecordMapper extends BaseMapper<TagLibRecordDO> {

    /**
     * Overloads selectList; a null or empty id list skips the IN clause, so every row is returned.
     */
    default List<TagLibRecordDO> selectList(TagLibRecordReqDTO reqDTO) {
        return selectList(new LambdaQueryWrapper<TagLibRecordDO>()
                .in(reqDTO.getTagLibRecordIds() != null && !reqDTO.getTagLibRecordIds().isEmpty(), TagLibRecordDO::getId, reqDTO.getTagLibRecordIds()));
    }
}
