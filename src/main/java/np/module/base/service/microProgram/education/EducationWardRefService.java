package np.module.base.service.microProgram.education;

import np.module.base.dal.dataobject.microProgram.education.EducationWardRefDO;
import np.module.system.controller.admin.microProgram.education.vo.EducationWardRefVO;

/**
 * 病区与团队关联服务
 */
public interface EducationWardRefService {

    /** 查询病区的关联记录 */
    EducationWardRefDO getOneByParam(EducationWardRefVO param);
}
