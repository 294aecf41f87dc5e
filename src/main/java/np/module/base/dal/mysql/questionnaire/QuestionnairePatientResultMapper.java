package np.module.base.dal.mysql.questionnaire;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import np.module.base.dal.dataobject.questionnaire.QuestionnairePatientResultDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 问卷子结果 Mapper
 */
@Mapper
public interface QuestionnairePatientResultMapper extends BaseMapper<QuestionnairePatientResultDO> {
}
