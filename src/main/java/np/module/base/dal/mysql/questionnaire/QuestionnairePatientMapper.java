/*
 * Queries the records of questionnaires sent to patients in four ways: full lists, pages, pages
 * converted to RecordListRespDTO, and a count of repeated sends. The first three share
 * buildParamsWrapper, so their filters, their default exclusion of status "2" and their
 * newest-send-first order agree. The repeat count builds its own wrapper, which filters by team
 * and send time only.
 */
package np.module.base.dal.mysql.questionnaire;

import java.util.List;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import np.framework.common.util.object.BeanUtils;
import np.module.base.api.record.dto.resp.RecordListRespDTO;
import np.module.base.dal.dataobject.questionnaire.QuestionnairePatientDO;
import np.module.system.controller.admin.questionnaire.vo.QuestionnaireStatsParamVO;
import np.module.system.controller.admin.questionnaire.vo.req.QuestionnairePatientReqVO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 患者问卷 Mapper
 */
@Mapper
public interface QuestionnairePatientMapper extends BaseMapper<QuestionnairePatientDO> {

    default List<QuestionnairePatientDO> getQuestionnairePatientsByParams(QuestionnairePatientReqVO reqVO) {
        return selectList(buildParamsWrapper(reqVO));
    }

    /**
     * Paging comes from the request's pageNo and pageSize.
     */
    default Page<QuestionnairePatientDO> getPageByParams(QuestionnairePatientReqVO reqVO) {
        return selectPage(new Page<>(reqVO.getPageNo(), reqVO.getPageSize()), buildParamsWrapper(reqVO));
    }

    /**
     * Paging comes from the caller's page, not from reqVO; the same page object is filled and
     * returned, so the caller's instance is changed.
     */
    default Page<RecordListRespDTO> getSendRecordPageByParams(Page<RecordListRespDTO> page, QuestionnairePatientReqVO reqVO) {
        // The query runs at entity level because selectPage on this mapper only accepts a page of
        // QuestionnairePatientDO.
        Page<QuestionnairePatientDO> doPage = selectPage(new Page<>(page.getCurrent(), page.getSize()), buildParamsWrapper(reqVO));
        page.setTotal(doPage.getTotal());
        // Each entity becomes a DTO via BeanUtils.toBean; Stream.toList gives an unmodifiable
        // list.
        page.setRecords(doPage.getRecords().stream().map(qpdo -> BeanUtils.toBean(qpdo, RecordListRespDTO.class)).toList());
        return page;
    }

    /**
     * 重复发送数：发送次数减去不同的 问卷-患者 组合数
     */
    default Integer getQuestionnairePatientRepeatSendNum(QuestionnaireStatsParamVO paramVO) {
        // The SELECT is raw SQL, so it needs the string-based QueryWrapper. Example: five sends as
        // (A,p1)×3, (A,p2) and (B,p1) give 5 − 3 = 2.
        QueryWrapper<QuestionnairePatientDO> wrapper = new QueryWrapper<QuestionnairePatientDO>()
                .select("COUNT(*) - COUNT(DISTINCT ques_id, patient_id)");
        // lambda() shares this wrapper's condition state, so the filters can use method references
        // while the raw select stays in place.
        wrapper.lambda()
                .in(CollUtil.isNotEmpty(paramVO.getTeamIdList()), QuestionnairePatientDO::getTeamId, paramVO.getTeamIdList())
                .ge(paramVO.getStatsStartTime() != null, QuestionnairePatientDO::getSendTime, paramVO.getStatsStartTime())
                .le(paramVO.getStatsEndTime() != null, QuestionnairePatientDO::getSendTime, paramVO.getStatsEndTime());
        // selectObjs returns the first column of each row, and the aggregate yields a single row.
        List<Object> counts = selectObjs(wrapper);
        // The driver's numeric type is not fixed here, so the value goes through toString before
        // parsing; no row or a null count gives 0.
        return counts.isEmpty() || counts.getFirst() == null ? 0 : Integer.parseInt(counts.getFirst().toString());
    }

    /**
     * Setting status while isAll is not true adds both status = value and status <> "2", so a
     * status of "2" then matches nothing.
     */
    private LambdaQueryWrapper<QuestionnairePatientDO> buildParamsWrapper(QuestionnairePatientReqVO reqVO) {
        return new LambdaQueryWrapper<QuestionnairePatientDO>()
                .eq(StrUtil.isNotEmpty(reqVO.getPatientId()), QuestionnairePatientDO::getPatientId, reqVO.getPatientId())
                .in(CollUtil.isNotEmpty(reqVO.getPatientIds()), QuestionnairePatientDO::getPatientId, reqVO.getPatientIds())
                .eq(StrUtil.isNotEmpty(reqVO.getQuesId()), QuestionnairePatientDO::getQuesId, reqVO.getQuesId())
                .in(CollUtil.isNotEmpty(reqVO.getQuesIdList()), QuestionnairePatientDO::getQuesId, reqVO.getQuesIdList())
                .eq(StrUtil.isNotEmpty(reqVO.getTeamId()), QuestionnairePatientDO::getTeamId, reqVO.getTeamId())
                .in(CollUtil.isNotEmpty(reqVO.getTeamIdList()), QuestionnairePatientDO::getTeamId, reqVO.getTeamIdList())
                .eq(StrUtil.isNotEmpty(reqVO.getEventId()), QuestionnairePatientDO::getEventId, reqVO.getEventId())
                .eq(StrUtil.isNotEmpty(reqVO.getSenderId()), QuestionnairePatientDO::getSender, reqVO.getSenderId())
                .eq(StrUtil.isNotEmpty(reqVO.getStatus()), QuestionnairePatientDO::getStatus, reqVO.getStatus())
                .ne(!Boolean.TRUE.equals(reqVO.getIsAll()), QuestionnairePatientDO::getStatus, "2")
                .ge(reqVO.getSendStartTime() != null, QuestionnairePatientDO::getSendTime, reqVO.getSendStartTime())
                .le(reqVO.getSendEndTime() != null, QuestionnairePatientDO::getSendTime, reqVO.getSendEndTime())
                .ge(reqVO.getSubmitStartTime() != null, QuestionnairePatientDO::getSubmitTime, reqVO.getSubmitStartTime())
                .le(reqVO.getSubmitEndTime() != null, QuestionnairePatientDO::getSubmitTime, reqVO.getSubmitEndTime())
                .orderByDesc(QuestionnairePatientDO::getSendTime);
    }
}
