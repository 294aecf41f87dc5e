package np.module.base.service.hospital;

import java.util.List;

import np.module.base.dal.dataobject.hospital.HospitalUserWxUserDO;

/**
 * 用户与患者微信用户关联服务
 */
public interface HospitalUserWxUserService {

    /** 查询用户关联的患者微信用户 */
    List<HospitalUserWxUserDO> listByUserId(String userId);
}
