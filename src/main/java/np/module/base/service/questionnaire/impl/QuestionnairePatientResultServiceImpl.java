/*
 * Keeps the sub-results of one sent questionnaire. Saving replaces the whole set stored under the
 * request's send-record id, and reading returns all rows for that id.
 */
package np.module.base.service.questionnaire.impl;

import cn.hutool.core.util.IdUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;

import np.module.base.api.questionnaire.dto.req.QuestionnaireResultReqDTO;
import np.module.base.dal.dataobject.questionnaire.QuestionnairePatientResultDO;
import np.module.base.dal.mysql.questionnaire.QuestionnairePatientResultMapper;
import np.module.base.service.questionnaire.QuestionnairePatientResultService;

import org.springframework.stereotype.Service;

@Service
public class QuestionnairePatientResultServiceImpl extends ServiceImpl<QuestionnairePatientResultMapper, QuestionnairePatientResultDO> implements QuestionnairePatientResultService {

    /**
     * There are three cases. A null list leaves stored rows untouched, an empty list deletes them
     * all, and a non-empty list deletes them and then inserts the new ones. The caller's own DO
     * objects are changed in place: each gets a new UUID and the send-record id, overwriting any
     * id the caller set.
     */
    @Override
    public void saveOrUpdateBatchSubResult(QuestionnaireResultReqDTO reqDTO) {
        if (reqDTO.getSubResultList() == null) {
            return;
        }
        remove(new LambdaQueryWrapper<QuestionnairePatientResultDO>()
                .eq(QuestionnairePatientResultDO::getQuesPatientId, reqDTO.getQuesPatientId()));
        if (reqDTO.getSubResultList().isEmpty()) {
            return;
        }
        reqDTO.getSubResultList().forEach(subResult -> {
            subResult.setId(IdUtil.fastSimpleUUID());
            subResult.setQuesPatientId(reqDTO.getQuesPatientId());
        });
        saveBatch(reqDTO.getSubResultList());
    }

    @Override
    public List<QuestionnairePatientResultDO> listByQuesPatientId(String quesPatientId) {
        return lambdaQuery().eq(QuestionnairePatientResultDO::getQuesPatientId, quesPatientId).list();
    }
}
