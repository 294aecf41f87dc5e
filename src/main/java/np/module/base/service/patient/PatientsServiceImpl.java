/*
 * Patient queries by optional WeChat user, id list and name filters, returned as entities or
 * converted to PatientRespDTO; the DTO method reuses the entity query.
 */
package np.module.base.service.patient;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;

import np.framework.common.util.object.BeanUtils;
import np.module.base.api.patient.dto.req.PatientReqDTO;
import np.module.base.api.patient.dto.resp.PatientRespDTO;
import np.module.base.dal.dataobject.patient.PatientsDO;
import np.module.base.dal.mysql.patient.PatientsMapper;

import org.springframework.stereotype.Service;

@Service
public class PatientsServiceImpl extends ServiceImpl<PatientsMapper, PatientsDO> implements PatientsService {

    /**
     * Clauses apply only when non-empty and are ANDed, so wxUserId and wxUserIdList given together
     * must both match, and no filters return every patient.
     */
    @Override
    public List<PatientsDO> getPatientsByParam(PatientReqDTO reqDTO) {
        return lambdaQuery()
                .eq(StrUtil.isNotEmpty(reqDTO.getWxUserId()), PatientsDO::getWxUserId, reqDTO.getWxUserId())
                .in(CollUtil.isNotEmpty(reqDTO.getWxUserIdList()), PatientsDO::getWxUserId, reqDTO.getWxUserIdList())
                .in(CollUtil.isNotEmpty(reqDTO.getIdList()), PatientsDO::getId, reqDTO.getIdList())
                .like(StrUtil.isNotEmpty(reqDTO.getPatientName()), PatientsDO::getName, reqDTO.getPatientName())
                .list();
    }

    /**
     * Each entity becomes a DTO via BeanUtils.toBean; Stream.toList returns an unmodifiable list.
     */
    @Override
    public List<PatientRespDTO> getPatientRespDTOList(PatientReqDTO reqDTO) {
        return getPatientsByParam(reqDTO).stream().map(patient -> BeanUtils.toBean(patient, PatientRespDTO.class)).toList();
    }
}
