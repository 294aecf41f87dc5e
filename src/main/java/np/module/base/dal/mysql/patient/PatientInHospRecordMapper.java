package np.module.base.dal.mysql.patient;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import np.module.base.dal.dataobject.patient.PatientInHospRecordDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 患者住院记录 Mapper
 */
@Mapper
public interface PatientInHospRecordMapper extends BaseMapper<PatientInHospRecordDO> {
}
