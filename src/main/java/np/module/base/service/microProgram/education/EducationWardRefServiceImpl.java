/*
 * Finds the ward reference record for a ward code through MyBatis-Plus ServiceImpl.
 */
package np.module.base.service.microProgram.education;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import np.module.base.dal.dataobject.microProgram.education.EducationWardRefDO;
import np.module.base.dal.mysql.microProgram.education.EducationWardRefMapper;
import np.module.system.controller.admin.microProgram.education.vo.EducationWardRefVO;

import org.springframework.stereotype.Service;

@Service
public class EducationWardRefServiceImpl extends ServiceImpl<EducationWardRefMapper, EducationWardRefDO> implements EducationWardRefService {

    /**
     * getOne with false returns the first row instead of failing when a ward code matches several;
     * no ordering is set, so the query does not fix which row that is.
     */
    @Override
    public EducationWardRefDO getOneByParam(EducationWardRefVO param) {
        return getOne(new LambdaQueryWrapper<EducationWardRefDO>()
                .eq(EducationWardRefDO::getWardCode, param.getWardCode()), false);
    }
}
