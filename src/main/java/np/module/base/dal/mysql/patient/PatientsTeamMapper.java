package np.module.base.dal.mysql.patient;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import np.module.base.dal.dataobject.patient.PatientsTeamDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 患者所属团队 Mapper
 */
@Mapper
public interface PatientsTeamMapper extends BaseMapper<PatientsTeamDO> {
}
