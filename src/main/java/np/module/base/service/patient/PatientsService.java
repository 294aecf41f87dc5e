package np.module.base.service.patient;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

import np.module.base.api.patient.dto.req.PatientReqDTO;
import np.module.base.api.patient.dto.resp.PatientRespDTO;
import np.module.base.dal.dataobject.patient.PatientsDO;

/**
 * 患者服务
 */
public interface PatientsService extends IService<PatientsDO> {

    /** 按条件查询患者 */
    List<PatientsDO> getPatientsByParam(PatientReqDTO reqDTO);

    /** 按条件查询患者，转为响应对象 */
    List<PatientRespDTO> getPatientRespDTOList(PatientReqDTO reqDTO);
}
