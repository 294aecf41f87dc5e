package np.module.base.service.tag;

import java.util.List;
import java.util.Map;

import np.module.base.api.tag.dto.req.TagOperateStatsRecordReqDTO;
import np.module.base.dal.dataobject.tag.TagOperateStatsRecordDO;

/**
 * 患者标签记录服务
 */
public interface TagOperateStatsRecordService {

    /** 按条件查询患者标签 */
    List<TagOperateStatsRecordDO> getTagOperateStatsRecordList(TagOperateStatsRecordReqDTO reqDTO);

    /** 按条件查询患者标签，按患者id归集 */
    Map<String, List<TagOperateStatsRecordDO>> mapPatientIdByParams(TagOperateStatsRecordReqDTO reqDTO);
}
