/*
 * Loads a patient WeChat user by primary key and converts it to the app response VO.
 */
package np.module.base.service.patient;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import np.framework.common.util.object.BeanUtils;
import np.module.base.dal.dataobject.patient.PatientsWxUsersDO;
import np.module.base.dal.mysql.patient.PatientsWxUsersMapper;
import np.module.system.controller.app.patient.vo.PatientsWxUsersRespVO;

import org.springframework.stereotype.Service;

@Service
public class PatientsWxUsersServiceImpl extends ServiceImpl<PatientsWxUsersMapper, PatientsWxUsersDO> implements PatientsWxUsersService {

    /**
     * getById yields null for an unknown id, which is then handed to BeanUtils.toBean.
     */
    @Override
    public PatientsWxUsersRespVO getUserById(String id) {
        return BeanUtils.toBean(getById(id), PatientsWxUsersRespVO.class);
    }
}
