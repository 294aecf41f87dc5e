package np.module.base.service.event;

import com.baomidou.mybatisplus.extension.service.IService;

import np.module.base.dal.dataobject.event.PatientsWxTodoRecordDO;

/**
 * 患者待办记录服务
 */
public interface PatientsWxTodoRecordService extends IService<PatientsWxTodoRecordDO> {
}
