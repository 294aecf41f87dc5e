package np.module.base.service.hospital;

import np.module.base.dal.dataobject.hospital.HospitalOrgDO;

/**
 * 医院机构服务
 */
public interface HospitalOrgService {

    /** 根据id查询医院机构 */
    HospitalOrgDO getHospitalOrgById(String id);

    /** 根据医院id查询医院机构 */
    HospitalOrgDO getHospitalOrg(String hospId);
}
