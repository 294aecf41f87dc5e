package np.module.base.service.questionnaire;

import java.util.List;
import java.util.Map;

import np.module.base.api.questionnaire.dto.AssessmentDetailDTO;
import np.module.base.api.questionnaire.dto.req.AssessmentSaveReqDTO;
import np.module.base.dal.dataobject.questionnaire.QuestionnairePatientDO;

/**
 * 量表评估记录服务
 */
public interface QuestionnaireAssessmentRecordService {

    /** 以请求中的评估列表替换该次发送的评估记录 */
    void saveQuestionnaireAssessmentRecord(AssessmentSaveReqDTO reqDTO, QuestionnairePatientDO quesPatient);

    /** 问卷的评估记录，按发送记录id归集 */
    Map<String, List<AssessmentDetailDTO>> getAssessmentDetailMap(String quesId);

    /** 发送记录的评估记录，按发送记录id归集 */
    Map<String, List<AssessmentDetailDTO>> getDetailMapByQuesPatientIds(List<String> quesPatientIds);
}
