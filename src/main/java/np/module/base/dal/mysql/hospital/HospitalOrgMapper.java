package np.module.base.dal.mysql.hospital;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import np.module.base.dal.dataobject.hospital.HospitalOrgDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 医院机构 Mapper
 */
@Mapper
public interface HospitalOrgMapper extends BaseMapper<HospitalOrgDO> {
}
