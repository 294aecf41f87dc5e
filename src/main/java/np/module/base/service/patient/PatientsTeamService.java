package np.module.base.service.patient;

import java.util.List;

import np.module.base.dal.dataobject.patient.PatientsTeamDO;

/**
 * 患者团队服务
 */
public interface PatientsTeamService {

    /** 查询患者所属团队 */
    List<PatientsTeamDO> listByPatientId(String patientId);

    /** 查询多个患者所属团队，teamId为空时不限团队 */
    List<PatientsTeamDO> listInPatientIdsAndTeamId(List<String> patientIds, String teamId);
}
