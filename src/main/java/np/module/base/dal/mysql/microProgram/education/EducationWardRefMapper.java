package np.module.base.dal.mysql.microProgram.education;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import np.module.base.dal.dataobject.microProgram.education.EducationWardRefDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 病区与团队关联 Mapper
 */
@Mapper
public interface EducationWardRefMapper extends BaseMapper<EducationWardRefDO> {
}
