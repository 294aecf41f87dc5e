/*
 * Stores the per-question answers of sent questionnaires, keyed by send-record id. It serves them
 * by send record, by optional filters, or grouped per send record for one questionnaire. Saving
 * replaces all answers of a send record, and listings are sorted by question number. Changing the
 * patient id and deleting both act on a list of send-record ids and do nothing when that list is
 * empty.
 */
package np.module.base.service.questionnaire.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.IdUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import np.module.base.api.questionnaire.dto.req.QuestionnaireResultReqDTO;
import np.module.base.dal.dataobject.questionnaire.QuestionnaireResultInfoDO;
import np.module.base.dal.mysql.questionnaire.QuestionnaireResultInfoMapper;
import np.module.base.service.questionnaire.QuestionnaireResultInfoService;
import np.module.system.controller.admin.questionnaire.vo.QuesResultInfoParamVO;

import org.springframework.stereotype.Service;

@Service
public class QuestionnaireResultInfoServiceImpl extends ServiceImpl<QuestionnaireResultInfoMapper, QuestionnaireResultInfoDO> implements QuestionnaireResultInfoService {

    /**
     * Unlike the sub-result save, the delete here runs even when the list is null, so a null or
     * empty result list clears every stored answer of the send record. Request objects are changed
     * in place: each gets a new UUID plus the send-record, questionnaire and patient ids from the
     * request.
     */
    @Override
    public void saveOrUpdateBatchByParams(QuestionnaireResultReqDTO reqDTO) {
        remove(new LambdaQueryWrapper<QuestionnaireResultInfoDO>()
                .eq(QuestionnaireResultInfoDO::getQuesPatientId, reqDTO.getQuesPatientId()));
        if (CollUtil.isEmpty(reqDTO.getResultList())) {
            return;
        }
        reqDTO.getResultList().forEach(result -> {
            result.setId(IdUtil.fastSimpleUUID());
            result.setQuesPatientId(reqDTO.getQuesPatientId());
            result.setQuesId(reqDTO.getQuesId());
            result.setPatientId(reqDTO.getPatientId());
        });
        saveBatch(reqDTO.getResultList());
    }

    @Override
    public List<QuestionnaireResultInfoDO> listByQuesPatientId(String quesPatientId) {
        return lambdaQuery()
                .eq(QuestionnaireResultInfoDO::getQuesPatientId, quesPatientId)
                .orderByAsc(QuestionnaireResultInfoDO::getQuestionNum)
                .list();
    }

    @Override
    public List<QuestionnaireResultInfoDO> listByParam(QuesResultInfoParamVO paramVO) {
        // Each filter applies only when it is set. An empty id list, or an answerNotNull that is
        // not TRUE, drops that condition, so a param object with nothing set returns every answer
        // row. A null answerNotNull counts as false.
        return lambdaQuery()
                .in(CollUtil.isNotEmpty(paramVO.getQuesIdList()), QuestionnaireResultInfoDO::getQuesId, paramVO.getQuesIdList())
                .in(CollUtil.isNotEmpty(paramVO.getQuesPatientIdList()), QuestionnaireResultInfoDO::getQuesPatientId, paramVO.getQuesPatientIdList())
                .isNotNull(Boolean.TRUE.equals(paramVO.getAnswerNotNull()), QuestionnaireResultInfoDO::getAnswer)
                .list();
    }

    @Override
    public Map<String, List<QuestionnaireResultInfoDO>> getQuestionnaireResultInfoMap(String quesId) {
        // Rows are sorted by question number before grouping, so each send record's list keeps
        // that order, though key order is not defined. A null quesPatientId on any row makes
        // groupingBy throw.
        return lambdaQuery()
                .eq(QuestionnaireResultInfoDO::getQuesId, quesId)
                .orderByAsc(QuestionnaireResultInfoDO::getQuestionNum)
                .list()
                .stream().collect(Collectors.groupingBy(QuestionnaireResultInfoDO::getQuesPatientId));
    }

    @Override
    public void updatePatientIdInQuesPatientId(List<String> quesPatientIds, String patientId) {
        // The empty guard skips the update entirely rather than running it with an empty IN list.
        if (CollUtil.isEmpty(quesPatientIds)) {
            return;
        }
        // A single UPDATE sets patientId on every answer row of the listed send records; no rows
        // are loaded into memory.
        lambdaUpdate()
                .in(QuestionnaireResultInfoDO::getQuesPatientId, quesPatientIds)
                .set(QuestionnaireResultInfoDO::getPatientId, patientId)
                .update();
    }

    @Override
    public void removeBatchByQuesPatientId(List<String> quesPatientIds) {
        // Same empty guard as above; without it, remove would be built with an empty IN list.
        if (CollUtil.isEmpty(quesPatientIds)) {
            return;
        }
        remove(new LambdaQueryWrapper<QuestionnaireResultInfoDO>()
                .in(QuestionnaireResultInfoDO::getQuesPatientId, quesPatientIds));
    }
}
