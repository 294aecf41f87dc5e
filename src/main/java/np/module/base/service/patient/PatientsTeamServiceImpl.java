/*
 * Reads patient-to-team rows through MyBatis-Plus ServiceImpl, by one patient or by several
 * patients optionally narrowed to a team.
 */
package np.module.base.service.patient;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;

import np.module.base.dal.dataobject.patient.PatientsTeamDO;
import np.module.base.dal.mysql.patient.PatientsTeamMapper;

import org.springframework.stereotype.Service;

@Service
public class PatientsTeamServiceImpl extends ServiceImpl<PatientsTeamMapper, PatientsTeamDO> implements PatientsTeamService {

    /**
     * The patient id filter is unconditional.
     */
    @Override
    public List<PatientsTeamDO> listByPatientId(String patientId) {
        return lambdaQuery().eq(PatientsTeamDO::getPatientId, patientId).list();
    }

    /**
     * Empty patientIds drops the patient filter and an empty teamId drops the team filter; with
     * both empty every row is returned.
     */
    @Override
    public List<PatientsTeamDO> listInPatientIdsAndTeamId(List<String> patientIds, String teamId) {
        return lambdaQuery()
                .in(CollUtil.isNotEmpty(patientIds), PatientsTeamDO::getPatientId, patientIds)
                .eq(StrUtil.isNotEmpty(teamId), PatientsTeamDO::getTeamId, teamId)
                .list();
    }
}
