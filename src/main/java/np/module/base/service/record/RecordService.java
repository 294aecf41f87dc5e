package np.module.base.service.record;

import np.framework.common.pojo.PageResult;
import np.module.base.api.record.dto.req.RecordListReqDTO;
import np.module.base.api.record.dto.resp.RecordListRespDTO;

/**
 * 问卷发送记录服务
 */
public interface RecordService {

    /** 分页查询问卷的发送记录 */
    PageResult<RecordListRespDTO> querySendRecordList(RecordListReqDTO reqDTO);
}
