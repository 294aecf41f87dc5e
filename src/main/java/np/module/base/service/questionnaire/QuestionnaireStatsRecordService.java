package np.module.base.service.questionnaire;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

import np.module.base.dal.dataobject.questionnaire.QuestionnaireStatsRecordDO;
import np.module.system.controller.admin.questionnaire.vo.QuestionnaireStatsParamVO;

/**
 * 问卷统计记录服务
 */
public interface QuestionnaireStatsRecordService extends IService<QuestionnaireStatsRecordDO> {

    /** 按团队和统计时间查询统计记录 */
    List<QuestionnaireStatsRecordDO> listByParams(QuestionnaireStatsParamVO paramVO);
}
