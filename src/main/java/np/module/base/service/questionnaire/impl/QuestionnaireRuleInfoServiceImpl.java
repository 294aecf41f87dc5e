/*
 * Maintains the score bands of a questionnaire, each with a minimum score, maximum score, result
 * and detail, and maps a total score to its band. Saving replaces the questionnaire's bands, reads
 * are ordered by minimum score, and the score lookup returns the lowest-starting band that
 * contains the score.
 */
package np.module.base.service.questionnaire.impl;

import cn.hutool.core.util.IdUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;

import np.framework.common.util.object.BeanUtils;
import np.module.base.api.questionnaire.dto.QuestionnaireRuleInfoDTO;
import np.module.base.api.questionnaire.dto.req.QuestionnaireSaveReqDTO;
import np.module.base.api.questionnaire.dto.resp.PatientResultRespDTO;
import np.module.base.dal.dataobject.questionnaire.QuestionnaireRuleInfoDO;
import np.module.base.dal.mysql.questionnaire.QuestionnaireRuleInfoMapper;
import np.module.base.service.questionnaire.QuestionnaireRuleInfoService;

import org.springframework.stereotype.Service;

@Service
public class QuestionnaireRuleInfoServiceImpl extends ServiceImpl<QuestionnaireRuleInfoMapper, QuestionnaireRuleInfoDO> implements QuestionnaireRuleInfoService {

    /**
     * A null rule list leaves stored rules as they are, while an empty list deletes them and
     * inserts nothing. New rows are copies of the DTOs with fresh UUIDs and the questionnaire id
     * taken from reqDTO.getId().
     */
    @Override
    public void saveOrUpdateRuleList(QuestionnaireSaveReqDTO reqDTO) {
        if (reqDTO.getRuleInfoDTOList() == null) {
            return;
        }
        remove(new LambdaQueryWrapper<QuestionnaireRuleInfoDO>().eq(QuestionnaireRuleInfoDO::getQuesId, reqDTO.getId()));
        List<QuestionnaireRuleInfoDO> rules = reqDTO.getRuleInfoDTOList().stream().map(dto -> {
            QuestionnaireRuleInfoDO rule = BeanUtils.toBean(dto, QuestionnaireRuleInfoDO.class);
            rule.setId(IdUtil.fastSimpleUUID());
            rule.setQuesId(reqDTO.getId());
            return rule;
        }).toList();
        // After an empty list has deleted the old rules, nothing is left to insert, so saveBatch
        // is skipped.
        if (!rules.isEmpty()) {
            saveBatch(rules);
        }
    }

    @Override
    public List<QuestionnaireRuleInfoDTO> getRuleInfoListByQuesId(String quesId) {
        return lambdaQuery()
                .eq(QuestionnaireRuleInfoDO::getQuesId, quesId)
                .orderByAsc(QuestionnaireRuleInfoDO::getMinScore)
                .list()
                .stream().map(rule -> BeanUtils.toBean(rule, QuestionnaireRuleInfoDTO.class)).toList();
    }

    @Override
    public PatientResultRespDTO getResultByQIdAndScore(String quesId, Double totalScore) {
        // A null total counts as 0.
        double score = totalScore == null ? 0 : totalScore;
        // Both bounds are inclusive: minScore <= score <= maxScore. For example, with bands [0,10]
        // and [10,20] and a score of 10, both bands match. Ordering by minScore together with
        // getOne(..., false) returns the first, [0,10], instead of throwing on more than one row.
        QuestionnaireRuleInfoDO rule = getOne(new LambdaQueryWrapper<QuestionnaireRuleInfoDO>()
                .eq(QuestionnaireRuleInfoDO::getQuesId, quesId)
                .le(QuestionnaireRuleInfoDO::getMinScore, score)
                .ge(QuestionnaireRuleInfoDO::getMaxScore, score)
                .orderByAsc(QuestionnaireRuleInfoDO::getMinScore), false);
        // When no band matches, this returns an empty response with result and detail unset, not
        // null.
        PatientResultRespDTO respDTO = new PatientResultRespDTO();
        if (rule != null) {
            respDTO.setResult(rule.getResult());
            respDTO.setDetail(rule.getDetail());
        }
        return respDTO;
    }
}
