/*
 * Department service built on MyBatis-Plus ServiceImpl, adding one ordered lookup by hospital.
 */
package np.module.base.service.hospital;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;

import np.module.base.dal.dataobject.hospital.HospitalDeptDO;
import np.module.base.dal.mysql.hospital.HospitalDeptMapper;

import org.springframework.stereotype.Service;

@Service
public class HospitalDeptServiceImpl extends ServiceImpl<HospitalDeptMapper, HospitalDeptDO> implements HospitalDeptService {

    /**
     * The hospital filter is always applied, and departments come back in ascending deptOrder.
     */
    @Override
    public List<HospitalDeptDO> listByHospId(String hospId) {
        return lambdaQuery()
                .eq(HospitalDeptDO::getHospId, hospId)
                .orderByAsc(HospitalDeptDO::getDeptOrder)
                .list();
    }
}
