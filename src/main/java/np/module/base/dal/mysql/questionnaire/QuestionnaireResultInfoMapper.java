package np.module.base.dal.mysql.questionnaire;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import np.module.base.dal.dataobject.questionnaire.QuestionnaireResultInfoDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 问卷答题详情 Mapper
 */
@Mapper
public interface QuestionnaireResultInfoMapper extends BaseMapper<QuestionnaireResultInfoDO> {
}
