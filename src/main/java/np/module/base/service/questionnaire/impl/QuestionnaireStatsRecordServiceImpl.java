/*
 * Reads stored questionnaire statistics rows, filtered by team and by a statistics-time window.
 */
package np.module.base.service.questionnaire.impl;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;

import np.module.base.dal.dataobject.questionnaire.QuestionnaireStatsRecordDO;
import np.module.base.dal.mysql.questionnaire.QuestionnaireStatsRecordMapper;
import np.module.base.service.questionnaire.QuestionnaireStatsRecordService;
import np.module.system.controller.admin.questionnaire.vo.QuestionnaireStatsParamVO;

import org.springframework.stereotype.Service;

@Service
public class QuestionnaireStatsRecordServiceImpl extends ServiceImpl<QuestionnaireStatsRecordMapper, QuestionnaireStatsRecordDO> implements QuestionnaireStatsRecordService {

    /**
     * Each condition is added only when its parameter is set, and both time bounds are inclusive.
     * For example, with only statsStartTime set, every row at or after that time for the listed
     * teams is returned; with no parameters at all, the whole table is returned.
     */
    @Override
    public List<QuestionnaireStatsRecordDO> listByParams(QuestionnaireStatsParamVO paramVO) {
        return lambdaQuery()
                .in(CollUtil.isNotEmpty(paramVO.getTeamIdList()), QuestionnaireStatsRecordDO::getTeamId, paramVO.getTeamIdList())
                .ge(paramVO.getStatsStartTime() != null, QuestionnaireStatsRecordDO::getStatsTime, paramVO.getStatsStartTime())
                .le(paramVO.getStatsEndTime() != null, QuestionnaireStatsRecordDO::getStatsTime, paramVO.getStatsEndTime())
                .list();
    }
}
