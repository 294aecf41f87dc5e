package np.module.base.service.questionnaire;

import java.util.List;

import np.module.base.api.questionnaire.dto.req.QuestionnaireResultReqDTO;
import np.module.base.dal.dataobject.questionnaire.QuestionnairePatientResultDO;

/**
 * 问卷子结果服务
 */
public interface QuestionnairePatientResultService {

    /** 以请求中的子结果列表替换该次发送的子结果 */
    void saveOrUpdateBatchSubResult(QuestionnaireResultReqDTO reqDTO);

    /** 查询一次发送的子结果 */
    List<QuestionnairePatientResultDO> listByQuesPatientId(String quesPatientId);
}
