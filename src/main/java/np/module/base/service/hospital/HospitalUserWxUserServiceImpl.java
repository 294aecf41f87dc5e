/*
 * Reads links between hospital users and patient WeChat users through MyBatis-Plus ServiceImpl.
 */
package np.module.base.service.hospital;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;

import np.module.base.dal.dataobject.hospital.HospitalUserWxUserDO;
import np.module.base.dal.mysql.hospital.HospitalUserWxUserMapper;

import org.springframework.stereotype.Service;

@Service
public class HospitalUserWxUserServiceImpl extends ServiceImpl<HospitalUserWxUserMapper, HospitalUserWxUserDO> implements HospitalUserWxUserService {

    /**
     * The user id filter is unconditional and no ordering is applied.
     */
    @Override
    public List<HospitalUserWxUserDO> listByUserId(String userId) {
        return lambdaQuery().eq(HospitalUserWxUserDO::getUserId, userId).list();
    }
}
