package np.module.base.service.patient;

import np.module.system.controller.app.patient.vo.PatientsWxUsersRespVO;

/**
 * 患者微信用户服务
 */
public interface PatientsWxUsersService {

    /** 根据id查询微信用户 */
    PatientsWxUsersRespVO getUserById(String id);
}
