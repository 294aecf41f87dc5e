package np.module.base.dal.mysql.event;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import np.module.base.dal.dataobject.event.PatientsWxTodoRecordDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 患者待办记录 Mapper
 */
@Mapper
public interface PatientsWxTodoRecordMapper extends BaseMapper<PatientsWxTodoRecordDO> {
}
