package np.module.base.service.questionnaire;

import java.util.List;
import java.util.Map;

import np.module.base.api.questionnaire.dto.req.QuestionnaireResultReqDTO;
import np.module.base.dal.dataobject.questionnaire.QuestionnaireResultInfoDO;
import np.module.system.controller.admin.questionnaire.vo.QuesResultInfoParamVO;

/**
 * 问卷答题详情服务
 */
public interface QuestionnaireResultInfoService {

    /** 以请求中的答题列表替换该次发送的答题记录 */
    void saveOrUpdateBatchByParams(QuestionnaireResultReqDTO reqDTO);

    /** 查询一次发送的答题记录，按题号排序 */
    List<QuestionnaireResultInfoDO> listByQuesPatientId(String quesPatientId);

    /** 按条件查询答题记录 */
    List<QuestionnaireResultInfoDO> listByParam(QuesResultInfoParamVO paramVO);

    /** 问卷的答题记录，按发送记录id归集 */
    Map<String, List<QuestionnaireResultInfoDO>> getQuestionnaireResultInfoMap(String quesId);

    /** 修改发送记录下答题记录的患者id */
    void updatePatientIdInQuesPatientId(List<String> quesPatientIds, String patientId);

    /** 删除发送记录下的答题记录 */
    void removeBatchByQuesPatientId(List<String> quesPatientIds);
}
