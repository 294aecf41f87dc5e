/*
 * Stores and reads the assessment records of each sent questionnaire. Saving replaces all rows of
 * one send record: it deletes them, then inserts one row per assessment detail, stamped with the
 * send record's ids. Reads return the rows grouped by send-record id, each group ordered by type
 * and converted to AssessmentDetailDTO through the shared toDetailMap step.
 */
package np.module.base.service.questionnaire.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.IdUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import np.framework.common.util.object.BeanUtils;
import np.module.base.api.questionnaire.dto.AssessmentDetailDTO;
import np.module.base.api.questionnaire.dto.req.AssessmentSaveReqDTO;
import np.module.base.dal.dataobject.questionnaire.QuestionnaireAssessmentRecordDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnairePatientDO;
import np.module.base.dal.mysql.questionnaire.QuestionnaireAssessmentRecordMapper;
import np.module.base.enums.questionnaire.AssessmentTypeEnum;
import np.module.base.service.questionnaire.QuestionnaireAssessmentRecordService;

import org.springframework.stereotype.Service;

@Service
public class QuestionnaireAssessmentRecordServiceImpl extends ServiceImpl<QuestionnaireAssessmentRecordMapper, QuestionnaireAssessmentRecordDO> implements QuestionnaireAssessmentRecordService {

    /**
     * The delete runs before the empty check, so a null or empty assessment list clears every
     * assessment row of the send record and inserts nothing. quesPatient must be non-null, because
     * its id, questionnaire id and patient id are copied onto each new row.
     */
    @Override
    public void saveQuestionnaireAssessmentRecord(AssessmentSaveReqDTO reqDTO, QuestionnairePatientDO quesPatient) {
        remove(new LambdaQueryWrapper<QuestionnaireAssessmentRecordDO>()
                .eq(QuestionnaireAssessmentRecordDO::getQuesPatientId, quesPatient.getId()));
        if (CollUtil.isEmpty(reqDTO.getAssessmentList())) {
            return;
        }
        List<QuestionnaireAssessmentRecordDO> records = reqDTO.getAssessmentList().stream().map(detail -> {
            QuestionnaireAssessmentRecordDO record = new QuestionnaireAssessmentRecordDO();
            // Each row gets a fresh hyphen-free UUID, so ids of earlier saves are never reused.
            record.setId(IdUtil.fastSimpleUUID());
            record.setQuesPatientId(quesPatient.getId());
            record.setQuesId(quesPatient.getQuesId());
            record.setPatientId(quesPatient.getPatientId());
            // The enum lookup below compares this type with each constant's name() exactly and
            // case-sensitively.
            record.setType(detail.getType());
            record.setScore(detail.getScore());
            // 结果取评估类型的名称，未知类型保留传入的结果
            record.setResult(AssessmentTypeEnum.getList().stream()
                    .filter(type -> type.name().equals(detail.getType()))
                    .map(AssessmentTypeEnum::getAnnotation)
                    .findFirst().orElse(detail.getResult()));
            return record;
        }).toList();
        // Reached only with a non-empty list, so saveBatch never receives an empty batch.
        saveBatch(records);
    }

    @Override
    public Map<String, List<AssessmentDetailDTO>> getAssessmentDetailMap(String quesId) {
        return toDetailMap(lambdaQuery()
                .eq(QuestionnaireAssessmentRecordDO::getQuesId, quesId)
                .orderByAsc(QuestionnaireAssessmentRecordDO::getType)
                .list());
    }

    @Override
    public Map<String, List<AssessmentDetailDTO>> getDetailMapByQuesPatientIds(List<String> quesPatientIds) {
        // Null or empty input returns an empty map without issuing a query with an empty IN list.
        if (CollUtil.isEmpty(quesPatientIds)) {
            return new HashMap<>();
        }
        return toDetailMap(lambdaQuery()
                .in(QuestionnaireAssessmentRecordDO::getQuesPatientId, quesPatientIds)
                .orderByAsc(QuestionnaireAssessmentRecordDO::getType)
                .list());
    }

    /**
     * groupingBy appends in stream order, so each list keeps the type order of the query. The map
     * is a HashMap with no defined key order. A row whose quesPatientId is null makes groupingBy
     * throw.
     */
    private Map<String, List<AssessmentDetailDTO>> toDetailMap(List<QuestionnaireAssessmentRecordDO> records) {
        return records.stream().collect(Collectors.groupingBy(QuestionnaireAssessmentRecordDO::getQuesPatientId,
                Collectors.mapping(record -> BeanUtils.toBean(record, AssessmentDetailDTO.class), Collectors.toList())));
    }
}
