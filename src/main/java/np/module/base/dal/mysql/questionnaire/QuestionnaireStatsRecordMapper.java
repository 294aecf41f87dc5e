package np.module.base.dal.mysql.questionnaire;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import np.module.base.dal.dataobject.questionnaire.QuestionnaireStatsRecordDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 问卷统计记录 Mapper
 */
@Mapper
public interface QuestionnaireStatsRecordMapper extends BaseMapper<QuestionnaireStatsRecordDO> {
}
