/*
 * Hospital organisation lookups; both methods end in a primary-key read through
 * ServiceImpl.getById.
 */
package np.module.base.service.hospital;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import np.module.base.dal.dataobject.hospital.HospitalOrgDO;
import np.module.base.dal.mysql.hospital.HospitalOrgMapper;

import org.springframework.stereotype.Service;

@Service
public class HospitalOrgServiceImpl extends ServiceImpl<HospitalOrgMapper, HospitalOrgDO> implements HospitalOrgService {

    @Override
    public HospitalOrgDO getHospitalOrgById(String id) {
        return getById(id);
    }

    /**
     * The hospital id is passed as the primary key, so both methods return the same row for the
     * same string.
     */
    @Override
    public HospitalOrgDO getHospitalOrg(String hospId) {
        return getHospitalOrgById(hospId);
    }
}
