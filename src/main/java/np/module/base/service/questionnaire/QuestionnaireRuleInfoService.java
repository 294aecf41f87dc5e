package np.module.base.service.questionnaire;

import java.util.List;

import np.module.base.api.questionnaire.dto.QuestionnaireRuleInfoDTO;
import np.module.base.api.questionnaire.dto.req.QuestionnaireSaveReqDTO;
import np.module.base.api.questionnaire.dto.resp.PatientResultRespDTO;

/**
 * 问卷结果规则服务
 */
public interface QuestionnaireRuleInfoService {

    /** 以请求中的规则列表替换问卷的规则 */
    void saveOrUpdateRuleList(QuestionnaireSaveReqDTO reqDTO);

    /** 查询问卷的规则，按最低分排序 */
    List<QuestionnaireRuleInfoDTO> getRuleInfoListByQuesId(String quesId);

    /** 按总分匹配问卷的结果规则 */
    PatientResultRespDTO getResultByQIdAndScore(String quesId, Double totalScore);
}
