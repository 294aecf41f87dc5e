package np.module.base.dal.mysql.hospital;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import np.module.base.dal.dataobject.hospital.HospitalUserWxUserDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 医院用户与共享微信用户关联 Mapper
 */
@Mapper
public interface HospitalUserWxUserMapper extends BaseMapper<HospitalUserWxUserDO> {
}
