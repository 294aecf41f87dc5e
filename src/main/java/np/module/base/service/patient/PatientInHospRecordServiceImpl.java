/*
 * Picks one admission record for a patient through MyBatis-Plus ServiceImpl.
 */
package np.module.base.service.patient;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import np.module.base.dal.dataobject.patient.PatientInHospRecordDO;
import np.module.base.dal.mysql.patient.PatientInHospRecordMapper;
import np.module.system.controller.admin.patient.vo.PatientInHospRecordVO;

import org.springframework.stereotype.Service;

@Service
public class PatientInHospRecordServiceImpl extends ServiceImpl<PatientInHospRecordMapper, PatientInHospRecordDO> implements PatientInHospRecordService {

    /**
     * The patient id always filters; statusCode must equal, and neStatus must differ from the
     * separate status column, only when each is non-empty. Rows sort by admitDate descending and
     * getOne(…, false) keeps the first instead of failing on several, so the result is the latest
     * matching admission.
     */
    @Override
    public PatientInHospRecordDO getOneByParam(PatientInHospRecordVO param) {
        return getOne(new LambdaQueryWrapper<PatientInHospRecordDO>()
                .eq(PatientInHospRecordDO::getPatientId, param.getPatientId())
                .eq(StrUtil.isNotEmpty(param.getStatusCode()), PatientInHospRecordDO::getStatusCode, param.getStatusCode())
                .ne(StrUtil.isNotEmpty(param.getNeStatus()), PatientInHospRecordDO::getStatus, param.getNeStatus())
                .orderByDesc(PatientInHospRecordDO::getAdmitDate), false);
    }
}
