/*
 * Queries patient tag records with optional filters and can group the result by patient id.
 */
package np.module.base.service.tag;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import np.module.base.api.tag.dto.req.TagOperateStatsRecordReqDTO;
import np.module.base.dal.dataobject.tag.TagOperateStatsRecordDO;
import np.module.base.dal.mysql.tag.TagOperateStatsRecordMapper;

import org.springframework.stereotype.Service;

@Service
public class TagOperateStatsRecordServiceImpl extends ServiceImpl<TagOperateStatsRecordMapper, TagOperateStatsRecordDO> implements TagOperateStatsRecordService {

    @Override
    public List<TagOperateStatsRecordDO> getTagOperateStatsRecordList(TagOperateStatsRecordReqDTO reqDTO) {
        // Each condition applies only when set, and all conditions are ANDed. If both patientId
        // and patientIdList are given, a row must match that id and also be in the list. With
        // nothing set, every row is returned.
        return lambdaQuery()
                .eq(StrUtil.isNotEmpty(reqDTO.getPatientId()), TagOperateStatsRecordDO::getPatientId, reqDTO.getPatientId())
                .in(CollUtil.isNotEmpty(reqDTO.getPatientIdList()), TagOperateStatsRecordDO::getPatientId, reqDTO.getPatientIdList())
                .in(CollUtil.isNotEmpty(reqDTO.getTagLibIdList()), TagOperateStatsRecordDO::getTagLibId, reqDTO.getTagLibIdList())
                .eq(reqDTO.getStatus() != null, TagOperateStatsRecordDO::getStatus, reqDTO.getStatus())
                .list();
    }

    @Override
    public Map<String, List<TagOperateStatsRecordDO>> mapPatientIdByParams(TagOperateStatsRecordReqDTO reqDTO) {
        // Uses the same filters as above. Patients with no matching rows are absent from the map,
        // and a row with a null patientId makes groupingBy throw.
        return getTagOperateStatsRecordList(reqDTO).stream()
                .collect(Collectors.groupingBy(TagOperateStatsRecordDO::getPatientId));
    }
}
