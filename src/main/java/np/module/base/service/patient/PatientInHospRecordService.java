package np.module.base.service.patient;

import np.module.base.dal.dataobject.patient.PatientInHospRecordDO;
import np.module.system.controller.admin.patient.vo.PatientInHospRecordVO;

/**
 * 患者住院记录服务
 */
public interface PatientInHospRecordService {

    /** 查询患者最近一次符合条件的住院记录 */
    PatientInHospRecordDO getOneByParam(PatientInHospRecordVO param);
}
