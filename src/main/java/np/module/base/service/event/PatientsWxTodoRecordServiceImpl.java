/*
 * Spring service that exposes generic MyBatis-Plus CRUD for patient to-do records through
 * ServiceImpl and its mapper, adding no methods of its own.
 */
package np.module.base.service.event;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import np.module.base.dal.dataobject.event.PatientsWxTodoRecordDO;
import np.module.base.dal.mysql.event.PatientsWxTodoRecordMapper;

import org.springframework.stereotype.Service;

@Service
public class PatientsWxTodoRecordServiceImpl extends ServiceImpl<PatientsWxTodoRecordMapper, PatientsWxTodoRecordDO> implements PatientsWxTodoRecordService {
}
