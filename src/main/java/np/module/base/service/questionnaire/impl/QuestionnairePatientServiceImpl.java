/*
 * Manages the per-patient questionnaire send rows: it creates them singly or in bulk, records a
 * submitted answer sheet, reads results back, moves or deletes rows when patients are merged or
 * removed, and lists them for to-do, message and statistics views. The creation paths insert
 * unanswered rows with a total score of 0 and raise the questionnaire's send counter.
 * saveQuestionnaireResult later finds or builds the row, marks it status "1" and scores it through
 * the rule service. It then writes answer details, sub-results, assessment records and a
 * positive-answer to-do, all kept in step by quesPatientId. The row id also serves as the event id
 * of to-do entries and as the quesPatientId in detail-page addresses.
 */
package np.module.base.service.questionnaire.impl;

import static np.framework.common.exception.util.ServiceExceptionUtil.exception;

import cn.hutool.core.util.IdUtil;

import com.alibaba.cloud.commons.lang.StringUtils;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import jodd.util.StringUtil;

import np.framework.common.exception.ErrorCode;
import np.framework.common.pojo.PageResult;
import np.framework.common.util.date.DateUtils;
import np.framework.common.util.object.BeanUtils;
import np.framework.mybatis.core.dataobject.BaseNoLogicDO;
import np.module.base.api.event.dto.resp.ToDoListRespDTO;
import np.module.base.api.questionnaire.dto.AssessmentDetailDTO;
import np.module.base.api.questionnaire.dto.QuestionDetailDTO;
import np.module.base.api.questionnaire.dto.req.AssessmentSaveReqDTO;
import np.module.base.api.questionnaire.dto.req.QuestionnaireResultReqDTO;
import np.module.base.api.questionnaire.dto.resp.PatientResultRespDTO;
import np.module.base.api.questionnaire.dto.resp.QuesStatsDetailRespDTO;
import np.module.base.api.record.dto.req.RecordListReqDTO;
import np.module.base.api.record.dto.resp.RecordListRespDTO;
import np.module.base.api.tag.dto.req.TagOperateStatsRecordReqDTO;
import np.module.base.dal.dataobject.event.PatientsWxTodoRecordDO;
import np.module.base.dal.dataobject.hospital.HospitalOrgDO;
import np.module.base.dal.dataobject.patient.PatientsDO;
import np.module.base.dal.dataobject.patient.PatientsTeamDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnaireLibDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnairePatientDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnaireResultInfoDO;
import np.module.base.dal.dataobject.tag.TagOperateStatsRecordDO;
import np.module.base.dal.dataobject.team.TeamMembersDO;
import np.module.base.dal.mysql.questionnaire.QuestionnairePatientMapper;
import np.module.base.enums.event.EventTypeEnum;
import np.module.base.enums.hospital.StatusEnum;
import np.module.base.enums.questionnaire.AssessmentTypeEnum;
import np.module.base.enums.tag.TagLibCodeEnum;
import np.module.base.enums.user.UserTypeEnum;
import np.module.base.service.event.PatientsWxTodoRecordService;
import np.module.base.service.hospital.HospitalOrgService;
import np.module.base.service.hospital.HospitalUserService;
import np.module.base.service.patient.PatientsService;
import np.module.base.service.patient.PatientsTeamService;
import np.module.base.service.patient.PatientsWxUsersService;
import np.module.base.service.questionnaire.QuestionnaireAssessmentRecordService;
import np.module.base.service.questionnaire.QuestionnaireLibService;
import np.module.base.service.questionnaire.QuestionnairePatientResultService;
import np.module.base.service.questionnaire.QuestionnairePatientService;
import np.module.base.service.questionnaire.QuestionnaireResultInfoService;
import np.module.base.service.questionnaire.QuestionnaireRuleInfoService;
import np.module.base.service.record.RecordService;
import np.module.base.service.tag.TagOperateStatsRecordService;
import np.module.base.service.team.TeamMembersService;
import np.module.system.controller.admin.questionnaire.QuestionnairePatientParamVO;
import np.module.system.controller.admin.questionnaire.vo.QuesResultInfoParamVO;
import np.module.system.controller.admin.questionnaire.vo.QuestionnairePageParamVO;
import np.module.system.controller.admin.questionnaire.vo.QuestionnaireStatsParamVO;
import np.module.system.controller.admin.questionnaire.vo.req.QuestionnairePatientReqVO;
import np.module.system.controller.app.patient.vo.resp.MessageRecordRespVO;
import np.module.system.controller.app.questionnaire.vo.QuesMessageRecordParamsVO;
import np.module.system.controller.app.questionnaire.vo.QuestionnaireResultReqVO;
import np.module.system.controller.app.questionnaire.vo.SavePatientParamVO;
import np.module.system.enums.ErrorCodeConstants;
import np.module.system.util.VerificationUtil;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service built on MyBatis-Plus ServiceImpl, so getOne, getById, list, saveBatch,
 * saveOrUpdate, update and remove all act on the table mapped by QuestionnairePatientMapper.
 */
@Service
public class QuestionnairePatientServiceImpl extends ServiceImpl<QuestionnairePatientMapper, QuestionnairePatientDO> implements QuestionnairePatientService {

    /**
     * Same mapper type as the base class uses, injected again for its custom parameterised
     * queries: the row list, the paged row list, the send-record page and the repeat-send count.
     */
    @Resource
    private QuestionnairePatientMapper quesPatientMapper;
    /**
     * Holds the per-question answer rows keyed by quesPatientId; every path here that saves,
     * re-points or deletes send rows makes the matching call on this service.
     */
    @Resource
    private QuestionnaireResultInfoService quesResultInfoService;
    @Resource
    private PatientsService patientsService;
    /**
     * Questionnaire library: it supplies names, display flags, hospital id and question layout,
     * and holds the send and reclaim counters that this class increments.
     */
    @Resource
    private QuestionnaireLibService questionnaireService;
    /**
     * Maps a questionnaire id and total score to the result text and detail returned on
     * submission.
     */
    @Resource
    private QuestionnaireRuleInfoService ruleInfoService;
    /**
     * Receives the positive-answer to-do written after a real submission.
     */
    @Resource
    private PatientsWxTodoRecordService todoRecordService;
    @Resource
    private PatientsWxUsersService wxUsersService;
    @Resource
    private HospitalOrgService orgService;
    @Resource
    private HospitalUserService userService;
    @Resource
    private PatientsTeamService patientsTeamService;
    @Resource
    private TeamMembersService teamMembersService;
    /**
     * Stores the sub-result rows of a submission and returns them with the result view.
     */
    @Resource
    private QuestionnairePatientResultService quesPatientResultService;
    @Resource
    private RecordService recordService;
    @Resource
    private TagOperateStatsRecordService tagOperateStatsRecordService;
    /**
     * Stores assessment records built from sub-results and returns them grouped by quesPatientId
     * for the statistics page.
     */
    @Resource
    private QuestionnaireAssessmentRecordService assessmentRecordService;

    /**
     * Records one submitted answer sheet and returns the rule-based result. The send row comes
     * from quesPatientId or from the newest matching send. If none exists, a fresh row is built,
     * so answers without a prior send are still kept. Everything runs in one transaction that
     * rolls back on any exception, so a failure in the detail, sub-result or assessment saves also
     * undoes the status change.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public PatientResultRespDTO saveQuestionnaireResult(QuestionnaireResultReqDTO reqDTO) {
        // 1.校验问卷是否存在
        QuestionnairePatientDO one = null;
        // Without a quesPatientId the record is looked up by patient, questionnaire, optional
        // event and optional send day; "limit 1" keeps getOne from failing when several sends
        // match, and the newest send wins.
        if (StringUtils.isEmpty(reqDTO.getQuesPatientId())) {  // 如果没有传quesPatientId
            LambdaQueryWrapper<QuestionnairePatientDO> wrapper = new QueryWrapper<QuestionnairePatientDO>()
                    .lambda()
                    .eq(QuestionnairePatientDO::getPatientId, reqDTO.getPatientId())
                    .eq(QuestionnairePatientDO::getQuesId, reqDTO.getQuesId())
                    .eq(reqDTO.getEventId() != null && !"".equals(reqDTO.getEventId()), QuestionnairePatientDO::getEventId, reqDTO.getEventId());
            // A yyyy-MM-dd send date narrows the match to that whole calendar day, from midnight
            // up to 23:59:59, so only sends made on that day qualify.
            if (reqDTO.getSendDate() != null && !"".equals(reqDTO.getSendDate())) {
                LocalDateTime time = DateUtils.parseDate(reqDTO.getSendDate(), "yyyy-MM-dd");
                LocalDateTime dayEnd = DateUtils.of(DateUtils.buildTime(time.getYear(), time.getMonthValue(), time.getDayOfMonth(), 23, 59, 59));
                wrapper
                        .ge(QuestionnairePatientDO::getSendTime, time)
                        .le(QuestionnairePatientDO::getSendTime, dayEnd);
            }
            wrapper.orderByDesc(QuestionnairePatientDO::getSendTime).last("limit 1");  // sql最后添加limit 1
            one = getOne(wrapper);
        } else {  // 如果传了的话
            one = getById(reqDTO.getQuesPatientId());
        }
        // Rejecting a row already at status "1" stops a second submission from overwriting the
        // first score, result and answer rows.
        if (one != null && "1".equals(one.getStatus())) { // 已经发送，并且答卷
            throw exception(new ErrorCode(129002, "用户已填写过该问卷"));
        }
        // One timestamp serves as both send time and submit time for a newly built row, so a
        // questionnaire answered without a prior send shows identical send and submit times.
        LocalDateTime time = LocalDateTime.now();
        // When there is no prior send, the new row gets a random id; its event id, WeChat user and
        // sender stay unset, and the patient name is filled only if the patient record exists.
        if (one == null) {
            one = new QuestionnairePatientDO();
            one.setId(IdUtil.fastSimpleUUID());
            one.setPatientId(reqDTO.getPatientId());
            one.setQuesId(reqDTO.getQuesId());
            one.setSendTime(time);
            one.setTeamId(reqDTO.getTeamId());
            PatientsDO byId = patientsService.getById(reqDTO.getPatientId());
            if (byId != null && byId.getName() != null) {
                one.setPatientName(byId.getName());
            }
        }
        // A missing total score is stored as 0 and a fractional one is cut by intValue, e.g. 12.7
        // is stored as 12, while the rule lookup below still receives the raw value.
        one.setTotalScore((reqDTO.getTotalScore() == null) ? 0 : reqDTO.getTotalScore().intValue());
        one.setWriteDuration(reqDTO.getWriteDuration());
        one.setSubmitTime(time);
        one.setStatus("1");
        one.setResult(reqDTO.getResult());
        one.setSubmitUserId(reqDTO.getSubmitUserId());
        // The submitter type is upper-cased before it is matched against UserTypeEnum names; an
        // empty type defaults to PATIENT.
        if (StringUtils.isNotEmpty(reqDTO.getSubmitUserType()) && UserTypeEnum.valueOf(reqDTO.getSubmitUserType().toUpperCase()) != null) {
            one.setSubmitUserType(UserTypeEnum.valueOf(reqDTO.getSubmitUserType().toUpperCase()));
        } else {
            one.setSubmitUserType(UserTypeEnum.PATIENT);
        }
        // The row id is pushed into the request before anything is saved. That way the answer,
        // sub-result, assessment and to-do writes below all link to this send row, including a
        // freshly generated id.
        reqDTO.setQuesPatientId(one.getId());
        // 规则匹配
        PatientResultRespDTO resultByQIdAndScore = ruleInfoService.getResultByQIdAndScore(reqDTO.getQuesId(), reqDTO.getTotalScore());
        // Patient and WeChat user come from the send row, so for a row found by quesPatientId they
        // take precedence over ids in the request.
        resultByQIdAndScore.setPatientId(one.getPatientId());
        resultByQIdAndScore.setWxUserId(one.getWxUserId());

        // A result text sent by the client wins; the rule result is used only when none was given,
        // while the detail always comes from the rule.
        if (StringUtil.isEmpty(one.getResult())) {
            one.setResult(resultByQIdAndScore.getResult());
        }
        one.setDetail(resultByQIdAndScore.getDetail());


        one.setSubmitTime(time);
        // 判断是否显示结果和总分
        QuestionnaireLibDO byId = questionnaireService.getById(one.getQuesId());
        if (byId != null) {
            if ("1".equals(byId.getResultShow())) {
                resultByQIdAndScore.setResultShow(true);
            } else {
                resultByQIdAndScore.setResultShow(false);
            }
            if ("1".equals(byId.getScoreShow())) {
                resultByQIdAndScore.setScoreShow(true);
            } else {
                resultByQIdAndScore.setScoreShow(false);
            }
            reqDTO.setHospId(byId.getHospId()); // set医院
            resultByQIdAndScore.setHospId(byId.getHospId());
        }

        // 如果是测试就直接返回，不需要保存了
        if (reqDTO.getIsTest() != null && "true".equals(reqDTO.getIsTest())) {
            return resultByQIdAndScore;
        }

        // 2.修改填写状态
        saveOrUpdate(one);
        // The request's patient and questionnaire are filled from the row, so the detail services
        // store rows under the same ids as the send row even when only quesPatientId was sent.
        if (StringUtils.isEmpty(reqDTO.getPatientId())) {
            reqDTO.setPatientId(one.getPatientId());
        }
        reqDTO.setQuesId(one.getQuesId());

        // Answer rows and sub-result rows are written from the request, which by now carries the
        // row id, patient, questionnaire and hospital.
        quesResultInfoService.saveOrUpdateBatchByParams(reqDTO);
        quesPatientResultService.saveOrUpdateBatchSubResult(reqDTO);

        // Sub-results are also saved as assessment records, one per sub-result with its result
        // type; each score passes through intValue first, so 7.5 is stored as 7.0.
        if (reqDTO.getSubResultList() != null && !reqDTO.getSubResultList().isEmpty()) {
            AssessmentSaveReqDTO assessmentReq = new AssessmentSaveReqDTO();
            assessmentReq.setQuesPatientId(one.getId());
            assessmentReq.setAssessmentList(reqDTO.getSubResultList().stream().map(subResult -> {
                AssessmentDetailDTO assessmentDetail = new AssessmentDetailDTO();
                assessmentDetail.setScore((double) subResult.getScore().intValue());
                assessmentDetail.setType(subResult.getResultType());
                return assessmentDetail;
            }).toList());
            assessmentRecordService.saveQuestionnaireAssessmentRecord(assessmentReq, one);
        }

        // Each real submission adds one to the questionnaire's reclaim counter; test runs have
        // already returned and never reach this.
        if (byId != null) {
            byId.setReclaimNum(byId.getReclaimNum() + 1);
            questionnaireService.updateById(byId);
        }

        // The send row's sender becomes the to-do recipient. Rows built above for an unsent
        // questionnaire have no sender, so no to-do is created for them.
        reqDTO.setSender(one.getSender());
        // 正向触达todolist
        positiveCheckAndRemind(reqDTO);
        return resultByQIdAndScore;
    }

    /**
     * Creates one unanswered send row for every patient of every sender group and every
     * questionnaire id, e.g. two patients and three questionnaires give six rows. It then raises
     * each questionnaire's send counter by its own row count, here 2 each. Nothing is written when
     * the questionnaire list or the all-patients list is empty.
     */
    @Override
    public void saveBatchPatients(QuestionnairePatientParamVO paramVO) {
        if (paramVO.getQuesIds() == null || paramVO.getQuesIds().size() == 0) {
            return;
        }
        if (paramVO.getAllPatientIds() == null || paramVO.getAllPatientIds().size() == 0) {
            return;
        }
        // Patient-to-team and sender-to-team memberships are filled only when the team has to be
        // derived per patient.
        Map<String, List<PatientsTeamDO>> patientTeamMap = new HashMap<>();
        Map<String, List<TeamMembersDO>> teamMembersMap = new HashMap<>();
        // Team lookups run only when no fixed team is given (empty or "-1"); with a fixed team
        // both maps stay empty and every row gets that team.
        if (StringUtils.isEmpty(paramVO.getTeamId()) || paramVO.getTeamId().equals("-1")) {
            patientTeamMap = patientsTeamService.listInPatientIdsAndTeamId(paramVO.getAllPatientIds(), null).stream()
                    .collect(Collectors.groupingBy(PatientsTeamDO::getPatientId));
            teamMembersMap = teamMembersService.getTeamMembersMapByIds(paramVO.getAllSenderIds());
        }

        List<QuestionnairePatientDO> qpdoList = new ArrayList<>();
        // 统计问卷对应的发送数量
        Map<String, Integer> quesNumMap = new HashMap<>();
        // Rows are built from the per-sender groups; allPatientIds serves only for the empty check
        // and the team lookup.
        for (QuestionnairePatientParamVO.PatientSenderVO vo : paramVO.getPatientSenderVOList()) {
            if (vo.getPatientDOS() == null || vo.getPatientDOS().size() == 0) {
                continue;
            }
            List<String> teamIds = new ArrayList<>();
            // The sender's teams are ordered by most recent update with duplicates removed, so the
            // first entry is the most recently updated membership and is the fallback when the
            // patient has no team.
            if (teamMembersMap.containsKey(vo.getSender())) {  // 如果发送者有团队的话
                teamIds = teamMembersMap.get(vo.getSender()).stream()
                        .sorted(Comparator.comparing(BaseNoLogicDO::getUpdateTime).reversed())
                        .map(TeamMembersDO::getTeamId).distinct().toList();
            }
            for (PatientsDO pdo : vo.getPatientDOS()) {
                String teamId = paramVO.getTeamId();
                if (StringUtils.isEmpty(paramVO.getTeamId()) || "-1".equals(paramVO.getTeamId())) {
                    teamId = getTeamIdByPatientIdAndSenderTeamIds(pdo.getId(), patientTeamMap, teamIds, teamId);
                }
                // Copied into an effectively final variable because the lambda below cannot
                // capture the reassigned teamId.
                String finalTeamId = teamId;
                paramVO.getQuesIds().stream().forEach(quesId -> {
                    QuestionnairePatientDO qpdo = new QuestionnairePatientDO();
                    qpdo.setId(IdUtil.fastSimpleUUID());
                    qpdo.setQuesId(quesId);
                    qpdo.setPatientId(pdo.getId());
                    qpdo.setPatientName(pdo.getName());
                    qpdo.setWxUserId(pdo.getWxUserId());
                    qpdo.setSendTime(paramVO.getSendTime());
                    qpdo.setTotalScore(0);
                    qpdo.setSource(paramVO.getSource());
                    qpdo.setSendType(paramVO.getSendType());
                    qpdo.setSender(vo.getSender());
                    qpdo.setTeamId(finalTeamId);
                    qpdo.setEventId(paramVO.getEventId());
                    qpdoList.add(qpdo);
                    // Counts rows per questionnaire across all patients and senders; this map
                    // becomes the send-counter increments.
                    if (quesNumMap.containsKey(quesId)) {
                        quesNumMap.put(quesId, quesNumMap.get(quesId) + 1);
                    } else {
                        quesNumMap.put(quesId, 1);
                    }
                });
            }
        }
        // All rows are inserted in one batch after they are built, and the counters are updated
        // only after the insert.
        if (qpdoList.size() > 0) {
            saveBatch(qpdoList);
        }
        if (quesNumMap.size() > 0) {
            questionnaireService.updateSendNumByIds(quesNumMap);
        }
    }

    /**
     * Builds the answer-sheet view of one send. Questionnaire content and display flags are always
     * included, while scores, details and answer rows are added only when the send is at status
     * "1". A send row passed in with an id is used as is. Otherwise it is found by quesPatientId
     * or, like the submit path, as the newest send matching patient, questionnaire, optional event
     * and optional day.
     */
    @Override
    public PatientResultRespDTO getQuestionnaireResult(QuestionnaireResultReqVO reqVO) {
        QuestionnairePatientDO quesPatientDO = reqVO.getQuesPatientDO();
        if (reqVO.getQuesPatientDO() == null || reqVO.getQuesPatientDO().getId() == null) {
            if (StringUtils.isEmpty(reqVO.getQuesPatientId())) {
                LambdaQueryWrapper<QuestionnairePatientDO> wrapper = new QueryWrapper<QuestionnairePatientDO>()
                        .lambda()
                        .eq(QuestionnairePatientDO::getPatientId, reqVO.getPatientId())
                        .eq(QuestionnairePatientDO::getQuesId, reqVO.getQuesId())
                        .eq(reqVO.getEventId() != null && !"".equals(reqVO.getEventId()), QuestionnairePatientDO::getEventId, reqVO.getEventId());
                if (reqVO.getSendDate() != null && !"".equals(reqVO.getSendDate())) {
                    LocalDateTime time = DateUtils.parseDate(reqVO.getSendDate(), "yyyy-MM-dd");
                    LocalDateTime dayEnd = DateUtils.of(DateUtils.buildTime(time.getYear(), time.getMonthValue(), time.getDayOfMonth(), 23, 59, 59));
                    wrapper
                            .ge(QuestionnairePatientDO::getSendTime, time)
                            .le(QuestionnairePatientDO::getSendTime, dayEnd);
                }
                wrapper.orderByDesc(QuestionnairePatientDO::getSendTime).last("limit 1");
                quesPatientDO = getOne(wrapper);
            } else {
                quesPatientDO = getById(reqVO.getQuesPatientId());
            }
        }
        // Without a questionnaire id in the request, the send row's questionnaire is used; an
        // unknown questionnaire ends in QUESTIONNAIRE_NOT_EXIST.
        if (StringUtils.isEmpty(reqVO.getQuesId())) {
            reqVO.setQuesId(quesPatientDO.getQuesId());
        }
        QuestionnaireLibDO byId = questionnaireService.getById(reqVO.getQuesId());
        if (byId == null) {
            throw exception(ErrorCodeConstants.QUESTIONNAIRE_NOT_EXIST);
        }
        PatientResultRespDTO dto = new PatientResultRespDTO();
        dto.setContentData(byId.getContentData());
        dto.setQuesId(reqVO.getQuesId());
        dto.setQuesName(byId.getName());
        dto.setHospId(byId.getHospId());

        if ("1".equals(byId.getResultShow())) {
            dto.setResultShow(true);
        } else {
            dto.setResultShow(false);
        }
        if ("1".equals(byId.getScoreShow())) {
            dto.setScoreShow(true);
        } else {
            dto.setScoreShow(false);
        }

        // No send row, or a status other than "1", yields finish false with only the questionnaire
        // fields set, so the caller can show an empty form.
        if (quesPatientDO == null || !"1".equals(quesPatientDO.getStatus())) {// 未填写
            dto.setFinish(false);
        } else {
            dto.setPatientId(quesPatientDO.getPatientId());
            dto.setTotalScore(quesPatientDO.getTotalScore());
            dto.setResult(quesPatientDO.getResult());
            dto.setDetail(quesPatientDO.getDetail());
            dto.setSubmitTime(quesPatientDO.getSubmitTime());
            dto.setResultList(quesResultInfoService.listByQuesPatientId(quesPatientDO.getId()));
            dto.setSubResultList(quesPatientResultService.listByQuesPatientId(quesPatientDO.getId()));
            dto.setFinish(true);
        }
        // WeChat user and patient ids are set whenever a send row exists, answered or not, which
        // also enables the archive and name lookups below.
        if (Objects.nonNull(quesPatientDO)) {
            dto.setWxUserId(quesPatientDO.getWxUserId());
            dto.setPatientId(quesPatientDO.getPatientId());
        }

        // 是否建档
        if (StringUtils.isNotEmpty(dto.getPatientId())) {
            if ("NO_ARCHIVED".equals(patientsService.getById(dto.getPatientId()).getArchiveType())) {
                dto.setArchive(false);
            } else {
                dto.setArchive(true);
            }
        }
        if (StringUtils.isNotEmpty(dto.getPatientId())) {
            dto.setPatientName(patientsService.getById(dto.getPatientId()).getName());
        }

        return dto;
    }

    /**
     * Loads a send row by id, failing with code 129003 if it is absent, and delegates with the row
     * attached so the other overload skips its own lookup.
     */
    @Override
    public PatientResultRespDTO getQuestionnaireResult(String id) {
        QuestionnairePatientDO byId = this.getById(id);
        if (byId == null) {
            throw exception(new ErrorCode(129003, "该事件不存在"));
        }
        return this.getQuestionnaireResult(QuestionnaireResultReqVO.builder()
                .quesId(byId.getQuesId())
                .patientId(byId.getPatientId())
                .eventId(byId.getEventId())
                .quesPatientDO(byId)
                .build());
    }

    /**
     * 不传teamId就是默认
     *
     * @param patientId      患者ID
     * @param patientTeamMap 患者ID对应的患者团队
     * @param teamIds        发送者所在的团队ID
     * @param defaultTeamId  找不到团队时使用的团队ID
     * @return 团队ID
     */
    private String getTeamIdByPatientIdAndSenderTeamIds(String patientId,
                                                        Map<String, List<PatientsTeamDO>> patientTeamMap,
                                                        List<String> teamIds,
                                                        String defaultTeamId) {
        // 默认的团队id
        String teamId = defaultTeamId;
        // Each step is ordered newest creation first: a team the patient shares with the sender,
        // else the patient's own newest team, else the sender's first team, else the default. E.g.
        // a patient in T1 and T2 with a sender in T2 only gives T2.
        List<PatientsTeamDO> patientTeams = patientTeamMap.get(patientId);
        if (patientTeams != null && patientTeams.size() != 0) {
            List<PatientsTeamDO> patientTeamList = patientTeams.stream()
                    .filter(ptdo -> teamIds.contains(ptdo.getTeamId()))
                    .sorted(Comparator.comparing(BaseNoLogicDO::getCreateTime).reversed())
                    .toList();
            if (patientTeamList != null && patientTeamList.size() > 0) {
                teamId = patientTeamList.get(0).getTeamId();
            } else {
                // With no shared team, the patient's most recently created team is used; the list
                // is non-empty on this branch, so findFirst always has a value.
                teamId = patientTeams.stream()
                        .sorted(Comparator.comparing(BaseNoLogicDO::getCreateTime).reversed())
                        .findFirst().get().getTeamId();
            }
        } else if (teamIds != null && teamIds.size() > 0) {
            teamId = teamIds.get(0);
        }
        return teamId;
    }

    /**
     * Moves a patient's send rows from oldPatientId to the patient id in quesPatientDO, or only
     * refreshes the name when the id is unchanged or empty. Rows with status "2" are ignored on
     * both sides.
     */
    @Override
    public void updateByPatientId(QuestionnairePatientDO quesPatientDO, String oldPatientId) {
        // When the new id is missing or the same as the old one, only the stored patient name of
        // rows under that id is updated, and only when a non-empty name is given.
        if (quesPatientDO.getPatientId() == null || quesPatientDO.getPatientId().equals("")
                || quesPatientDO.getPatientId().equals(oldPatientId)) {
            if (quesPatientDO.getPatientName() != null && !quesPatientDO.getPatientName().equals("")) {
                update(new UpdateWrapper<QuestionnairePatientDO>()
                        .lambda()
                        .eq(QuestionnairePatientDO::getPatientId, quesPatientDO.getPatientId())
                        .set(QuestionnairePatientDO::getPatientName, quesPatientDO.getPatientName()));
            }
            return;
        }
        // 先查出来用户已经有的问卷
        List<String> newQuesIds = list(new QueryWrapper<QuestionnairePatientDO>()
                .lambda()
                .eq(QuestionnairePatientDO::getPatientId, quesPatientDO.getPatientId())
                .ne(QuestionnairePatientDO::getStatus, "2"))
                .stream().map(qpdo -> qpdo.getQuesId()).toList();
        // 查询要变更的用户所有问卷
        List<QuestionnairePatientDO> oldPatients = list(new QueryWrapper<QuestionnairePatientDO>()
                .lambda()
                .eq(QuestionnairePatientDO::getPatientId, oldPatientId)
                .ne(QuestionnairePatientDO::getStatus, "2"));
        List<QuestionnairePatientDO> toUpdate = new ArrayList<>();
        List<QuestionnairePatientDO> toRemove = new ArrayList<>();

        // If the target patient already has a send of the same questionnaire, the old patient's
        // row is deleted; otherwise it is re-pointed. E.g. old has Q1 and Q2 and new has Q2: Q1
        // moves and the old Q2 is removed. newQuesIds is read before this loop, so two old rows of
        // a questionnaire the target lacks both move.
        for (QuestionnairePatientDO qpdo : oldPatients) {
            // 如果新用户未填写问卷，那么把该问卷绑定到新用户上
            if (!newQuesIds.contains(qpdo.getQuesId())) {
                qpdo.setPatientId(quesPatientDO.getPatientId());
                if (quesPatientDO.getPatientName() != null && !quesPatientDO.getPatientName().equals("")) {
                    qpdo.setPatientName(quesPatientDO.getPatientName());
                }
                toUpdate.add(qpdo);
            } else {
                // 如果新用户填写了相同的问卷，那么就把改变前用户的该问卷删了
                toRemove.add(qpdo);
            }
        }
        // Answer rows are re-pointed by quesPatientId so that they follow their send rows to the
        // new patient.
        if (toUpdate.size() > 0) {
            // 把更新后的问卷 户主+问卷主表 更新
            this.updateBatchById(toUpdate);
            // 问题详情也更新
            quesResultInfoService.updatePatientIdInQuesPatientId(
                    toUpdate.stream().map(qpdo -> qpdo.getId()).distinct().toList(), quesPatientDO.getPatientId());
        }
        // Removed send rows take their answer rows with them.
        if (toRemove.size() > 0) {
            // 把更新前的问卷 户主+问卷主表 删除
            this.removeBatchByIds(toRemove);
            // 问题详情也删除
            quesResultInfoService.removeBatchByQuesPatientId(
                    toRemove.stream().map(qpdo -> qpdo.getId()).distinct().toList());
        }
    }

    /**
     * Deletes all send rows of the given patients. Ids are collected first, and the answer rows
     * are removed before the send rows, because once the send rows are gone the patient filter can
     * no longer find their ids.
     */
    @Override
    public void removeBatchByPatientId(List<String> patientIds) {
        if (patientIds == null || patientIds.size() == 0) {
            return;
        }
        LambdaQueryWrapper<QuestionnairePatientDO> wrapper = new QueryWrapper<QuestionnairePatientDO>()
                .lambda()
                .in(QuestionnairePatientDO::getPatientId, patientIds);
        List<String> list = list(wrapper).stream().map(QuestionnairePatientDO::getId).toList();
        quesResultInfoService.removeBatchByQuesPatientId(list);
        remove(wrapper);
    }

    /**
     * Turns send rows into to-do entries keyed by the send row id, which acts as the event id. The
     * event content is the questionnaire name when the questionnaire still exists. Empty input or
     * no matching rows gives an empty map.
     */
    @Override
    public Map<String, ToDoListRespDTO> mapPositiveToDoList(List<String> quesPatientIds) {
        if (quesPatientIds == null || quesPatientIds.size() == 0) {
            return new HashMap<>();
        }
        List<QuestionnairePatientDO> patientDOs = this.listByIds(quesPatientIds);
        if (patientDOs == null || patientDOs.size() == 0) {
            return new HashMap<>();
        }
        List<String> quesIds = patientDOs.stream().map(qpdo -> qpdo.getQuesId()).distinct().toList();
        // Questionnaires are fetched once for all rows and looked up by id, instead of one query
        // per row.
        Map<String, QuestionnaireLibDO> quesLibMap = questionnaireService.listByIds(quesIds).stream().collect(Collectors.toMap(QuestionnaireLibDO::getId, qldo -> qldo));
        return patientDOs.stream().map(qpdo -> {
            ToDoListRespDTO dto = new ToDoListRespDTO();
            dto.setEventId(qpdo.getId());
            dto.setPatientName(qpdo.getPatientName());
            dto.setPatientId(qpdo.getPatientId());
            if (quesLibMap.containsKey(qpdo.getQuesId())) {
                dto.setEventContent(quesLibMap.get(qpdo.getQuesId()).getName());
            }
            dto.setUserId(qpdo.getSender());
            dto.setType(EventTypeEnum.QUES_POSITIVE.name());
            return dto;
        }).collect(Collectors.toMap(ToDoListRespDTO::getEventId, dto -> dto));
    }

    /**
     * Creates a single send from the patient profile page and returns a detail-page address for
     * it, or an empty string when no hospital id is given. A missing patient or questionnaire id
     * returns an empty string without writing anything; a missing or disabled questionnaire, or an
     * unknown patient, throws.
     */
    @Override
    public String savePatient(SavePatientParamVO paramVO) {
        if (StringUtils.isEmpty(paramVO.getPatientId()) || StringUtils.isEmpty(paramVO.getQuesId())) {
            return "";
        }
        QuestionnaireLibDO byId = questionnaireService.getById(paramVO.getQuesId());
        if (byId == null || byId.getStatus().equals(StatusEnum.DISABLE.getStatus())) {
            throw exception(ErrorCodeConstants.QUESTIONNAIRE_NOT_EXIST);
        }
        // A send without an event id gets a fresh random one, so each such send forms its own
        // event.
        if (StringUtils.isEmpty(paramVO.getEventId())) {
            paramVO.setEventId(IdUtil.fastSimpleUUID());
        }
        PatientsDO patientDO = patientsService.getById(paramVO.getPatientId());
        if (patientDO == null || StringUtils.isEmpty(patientDO.getId())) {
            throw exception(ErrorCodeConstants.USER_NOT_EXISTS);
        }
        // The team choice follows the same order as getTeamIdByPatientIdAndSenderTeamIds, but the
        // sender's teams are ordered by membership creation time and the default is null.
        List<PatientsTeamDO> patientTeams = patientsTeamService.listByPatientId(patientDO.getId())
                .stream().sorted(Comparator.comparing(BaseNoLogicDO::getCreateTime).reversed()).toList();
        List<String> senderTeamIds = teamMembersService.listByMemberId(paramVO.getSender())
                .stream().sorted(Comparator.comparing(BaseNoLogicDO::getCreateTime).reversed())
                .map(TeamMembersDO::getTeamId).toList();
        String teamId = null;
        if (patientTeams != null && patientTeams.size() > 0) {
            if (senderTeamIds != null && senderTeamIds.size() > 0) {
                List<PatientsTeamDO> matchedTeams = patientTeams.stream()
                        .filter(ptdo -> senderTeamIds.contains(ptdo.getTeamId()))
                        .sorted(Comparator.comparing(BaseNoLogicDO::getCreateTime).reversed())
                        .toList();
                if (matchedTeams != null && matchedTeams.size() > 0) {
                    teamId = matchedTeams.get(0).getTeamId();
                } else {
                    teamId = patientTeams.get(0).getTeamId();
                }
            } else {
                teamId = patientTeams.get(0).getTeamId();
            }
        } else if (senderTeamIds != null && senderTeamIds.size() > 0) {
            teamId = senderTeamIds.get(0);
        }
        LocalDateTime time = LocalDateTime.now();
        QuestionnairePatientDO qpdo = new QuestionnairePatientDO();
        qpdo.setEventId(paramVO.getEventId());
        qpdo.setPatientId(paramVO.getPatientId());
        qpdo.setPatientName(patientDO.getName());
        qpdo.setQuesId(paramVO.getQuesId());
        qpdo.setTotalScore(0);
        qpdo.setSendTime(time);
        qpdo.setSender(paramVO.getSender());
        qpdo.setWxUserId(patientDO.getWxUserId());
        qpdo.setId(IdUtil.fastSimpleUUID());
        qpdo.setTeamId(teamId);
        qpdo.setSendType("SINGLE");
        qpdo.setSource("档案主页");
        this.save(qpdo);
        // 问卷表 发送次数修改
        questionnaireService.updateSendNumByIds(Map.of(byId.getId(), 1));
        // The address combines the hospital org's domain with the new row id as quesPatientId.
        if (StringUtils.isNotEmpty(paramVO.getHospId())) {
            return "https://" + orgService.getHospitalOrgById(paramVO.getHospId()).getOrgDomain()
                    + "/pages/material/Questionnaire/detail?quesPatientId=" + qpdo.getId();
        }
        return "";
    }

    /**
     * Applies the same mapping as mapPositiveToDoList to rows chosen by the mapper's parameter
     * query, returned as a list in query order; an empty result gives an empty list.
     */
    @Override
    public List<ToDoListRespDTO> getRecordsByParam(QuestionnairePatientReqVO reqVO) {
        List<QuestionnairePatientDO> questionnairePatientsByParams = quesPatientMapper.getQuestionnairePatientsByParams(reqVO);
        if (questionnairePatientsByParams.size() == 0) {
            return new ArrayList<>();
        }
        List<String> quesIds = questionnairePatientsByParams.stream().map(qpdo -> qpdo.getQuesId()).distinct().toList();
        Map<String, QuestionnaireLibDO> quesLibMap = questionnaireService.listByIds(quesIds).stream().collect(Collectors.toMap(QuestionnaireLibDO::getId, qldo -> qldo));
        return questionnairePatientsByParams.stream().map(qpdo -> {
            ToDoListRespDTO dto = new ToDoListRespDTO();
            dto.setEventId(qpdo.getId());
            dto.setPatientName(qpdo.getPatientName());
            dto.setPatientId(qpdo.getPatientId());
            if (quesLibMap.containsKey(qpdo.getQuesId())) {
                dto.setEventContent(quesLibMap.get(qpdo.getQuesId()).getName());
            }
            dto.setUserId(qpdo.getSender());
            dto.setType(EventTypeEnum.QUES_POSITIVE.name());
            return dto;
        }).toList();
    }

    @Override
    public List<QuestionnairePatientDO> listByParam(QuestionnairePatientReqVO reqVO) {
        return quesPatientMapper.getQuestionnairePatientsByParams(reqVO);
    }

    /**
     * Lists the questionnaire sends of the given patients as message records. With pageNo and
     * pageSize it pages through getPageByParams; otherwise it reads all matches. In both cases the
     * total is written back into paramsVO.totalNum for the caller.
     */
    @Override
    public List<MessageRecordRespVO> getMessageRecordByParams(QuesMessageRecordParamsVO paramsVO) {
        List<MessageRecordRespVO> list = new ArrayList<>();
        if (paramsVO.getPatientIds() == null || paramsVO.getPatientIds().size() == 0) {
            return list;
        }
        QuestionnairePatientReqVO vo = QuestionnairePatientReqVO.builder()
                .patientIds(paramsVO.getPatientIds())  // 搜索要查询的用户IDs
                .sendStartTime(paramsVO.getSendStartTime())  // 搜索 开始时间
                .sendEndTime(paramsVO.getSendEndTime())  // 搜索 结束时间
                .status(paramsVO.getStatus())  // 搜索发送状态
                .build();
        List<QuestionnairePatientDO> records;
        if (paramsVO.getPageNo() != null && paramsVO.getPageSize() != null) {
            vo.setPageNo(paramsVO.getPageNo());
            vo.setPageSize(paramsVO.getPageSize());
            Page<QuestionnairePatientDO> page = quesPatientMapper.getPageByParams(vo);
            if (page == null || page.getRecords() == null || page.getRecords().size() == 0) {
                paramsVO.setTotalNum(0L);
                return list;
            }
            paramsVO.setTotalNum(page.getTotal());
            records = page.getRecords();
        } else {
            records = quesPatientMapper.getQuestionnairePatientsByParams(vo);
            // The unpaged total is simply the number of rows read.
            paramsVO.setTotalNum(Long.valueOf(records.size()));
        }
        if (records == null || records.size() == 0) {
            return list;
        }
        // 查询的医院的域名
        HospitalOrgDO hospitalOrgById = orgService.getHospitalOrgById(paramsVO.getHospId());

        // 关联表查询
        List<String> quesIds = records.stream().map(qpdo -> qpdo.getQuesId()).distinct().toList();
        // Questionnaires are loaded with the requested type filter, so sends whose questionnaire
        // does not match are dropped below; the returned list can therefore be shorter than
        // totalNum.
        Map<String, QuestionnaireLibDO> quesLibMap = questionnaireService.listByParams(QuestionnairePageParamVO.builder()
                .ids(quesIds)
                .type(paramsVO.getType())
                .build())
                .stream().collect(Collectors.toMap(QuestionnaireLibDO::getId, qldo -> qldo));
        // 统一进行对象转换
        records.stream().forEach(qpdo -> {
            if (!quesLibMap.containsKey(qpdo.getQuesId())) {
                return;
            }
            QuestionnaireLibDO qldo = quesLibMap.get(qpdo.getQuesId());
            MessageRecordRespVO record = new MessageRecordRespVO();
            record.setId(qpdo.getId());
            record.setTitle(qldo.getName());
            record.setMaterialId(qldo.getId());
            // The detail address is set only when the hospital org exists and has a domain, while
            // the hospital name needs only the org.
            if (hospitalOrgById != null && StringUtils.isNotEmpty(hospitalOrgById.getOrgDomain())) {
                record.setUrl("https://" + hospitalOrgById.getOrgDomain()
                        + "/pages/material/Questionnaire/detail?quesPatientId=" + qpdo.getId());
            }
            record.setIsStatus(qpdo.getStatus());
            record.setQuestionnaireType(qldo.getType());
            record.setExecutionTime(qpdo.getSendTime());
            record.setQwUserId(qpdo.getSender());
            if (hospitalOrgById != null) {
                record.setQwHospitalName(hospitalOrgById.getOrgName());
            }
            record.setMaterialType("QUESTIONNAIRE");
            record.setPatientId(qpdo.getPatientId());
            list.add(record);
        });
        return list;
    }

    /**
     * Pages the mapper's send-record query using the request's page number and page size.
     */
    @Override
    public Page<RecordListRespDTO> getSendRecordPageByParams(QuestionnairePatientReqVO reqVO) {
        Page<RecordListRespDTO> page = new Page<>(reqVO.getPageNo(), reqVO.getPageSize());
        return quesPatientMapper.getSendRecordPageByParams(page, reqVO);
    }

    @Override
    public Integer getQuestionnairePatientRepeatSendNum(QuestionnaireStatsParamVO reqVO) {
        return quesPatientMapper.getQuestionnairePatientRepeatSendNum(reqVO);
    }

    /**
     * Builds the per-respondent statistics page for one questionnaire. Send records come paged
     * from recordService, and each one is enriched with ID-number and WeChat-relation tags,
     * per-question answers and scores, and assessment results. A blank questionnaire id throws; an
     * unknown questionnaire or no records gives an empty page.
     */
    @Override
    public PageResult<QuesStatsDetailRespDTO> queryQuestionnaireRecordPage(RecordListReqDTO reqVO) {
        if (StringUtils.isEmpty(reqVO.getQuesId())) {
            throw exception(new ErrorCode(-1, "问卷ID不能为空"));
        }
        QuestionnaireLibDO byId = questionnaireService.getById(reqVO.getQuesId());
        if (byId == null || StringUtils.isEmpty(byId.getId())) {
            return PageResult.empty();
        }
        PageResult<RecordListRespDTO> result = recordService.querySendRecordList(reqVO);
        if (result == null || result.getList() == null || result.getList().isEmpty()) {
            return PageResult.empty();
        }
        // Patient ids go into a set, so tags are requested once per patient even when a patient
        // has several records on the page.
        List<String> quesPatientIds = new ArrayList<>();
        Set<String> patientIds = new HashSet<>();
        for (RecordListRespDTO dto : result.getList()) {
            quesPatientIds.add(dto.getId());
            patientIds.add(dto.getPatientId());
        }
        // 取标签身份证号、微信联系标签
        List<TagOperateStatsRecordDO> tagOperateStatsRecordList = tagOperateStatsRecordService.getTagOperateStatsRecordList(
                TagOperateStatsRecordReqDTO.builder()
                        .patientIdList(patientIds.stream().toList())
                        .tagLibIdList(List.of(TagLibCodeEnum.ID_NUMBER.getCode(), TagLibCodeEnum.WX_RELATION_CODE.getCode()))
                        .status(1)
                        .isCloseTeamSelected(true)
                        .build());
        Map<String, TagOperateStatsRecordDO> idNumberMap = new HashMap<>();
        Map<String, TagOperateStatsRecordDO> wxRelationMap = new HashMap<>();
        if (tagOperateStatsRecordList != null && !tagOperateStatsRecordList.isEmpty()) {
            // Only the first tag record of each kind per patient is kept; later ones for the same
            // patient are skipped.
            for (TagOperateStatsRecordDO tosrdo : tagOperateStatsRecordList) {
                if (TagLibCodeEnum.ID_NUMBER.getCode().equals(tosrdo.getTagLibId())) {
                    if (idNumberMap.containsKey(tosrdo.getPatientId())) {
                        continue;
                    }
                    idNumberMap.put(tosrdo.getPatientId(), tosrdo);
                } else if (TagLibCodeEnum.WX_RELATION_CODE.getCode().equals(tosrdo.getTagLibId())) {
                    if (wxRelationMap.containsKey(tosrdo.getPatientId())) {
                        continue;
                    }
                    wxRelationMap.put(tosrdo.getPatientId(), tosrdo);
                }
            }
        }
        // 取问卷详情、统计结果
        Map<String, List<QuestionnaireResultInfoDO>> resultInfoMap = quesResultInfoService.listByParam(QuesResultInfoParamVO.builder()
                        .quesPatientIdList(quesPatientIds)
                        .build()).stream()
                .collect(Collectors.groupingBy(QuestionnaireResultInfoDO::getQuesPatientId));
        // The question layout is read once and shared by all records on the page.
        List<QuestionDetailDTO> questionDetailList = questionnaireService.getQuestionDetailList(byId);
        // 取量表评估结果
        Map<String, List<AssessmentDetailDTO>> detailMapByQuesPatientIds = assessmentRecordService.getDetailMapByQuesPatientIds(quesPatientIds);
        List<AssessmentTypeEnum> assessmentTypes = AssessmentTypeEnum.getList();
        List<QuesStatsDetailRespDTO> pageList = new ArrayList<>();
        for (RecordListRespDTO dto : result.getList()) {
            QuesStatsDetailRespDTO statsDTO = BeanUtils.toBean(dto, QuesStatsDetailRespDTO.class);
            // Age and gender are derived from the ID-number tag value by VerificationUtil.
            if (idNumberMap.containsKey(dto.getPatientId())) {
                String tagLibRecordValue = idNumberMap.get(dto.getPatientId()).getTagLibRecordValue();
                statsDTO.setPatientIdCard(tagLibRecordValue);
                statsDTO.setAge(VerificationUtil.getAgeByIdCard(tagLibRecordValue));
                statsDTO.setGender(VerificationUtil.getGenderByIdCard(tagLibRecordValue));
            }
            if (wxRelationMap.containsKey(dto.getPatientId())) {
                statsDTO.setWxUserRelation(wxRelationMap.get(dto.getPatientId()).getTagLibRecordValue());
            }
            // Answers are matched to the questionnaire's question list by question number; a
            // question with no answer row keeps only its layout data.
            if (resultInfoMap.containsKey(dto.getId())) {
                Map<Integer, QuestionnaireResultInfoDO> questionMap = resultInfoMap.get(dto.getId()).stream()
                        .collect(Collectors.toMap(QuestionnaireResultInfoDO::getQuestionNum, qrido -> qrido));
                statsDTO.setQuestionList(questionDetailList.stream().map(questionDetail -> {
                    QuestionDetailDTO questionDTO = BeanUtils.toBean(questionDetail, QuestionDetailDTO.class);
                    if (questionMap.containsKey(questionDTO.getQuestionNum())) {
                        QuestionnaireResultInfoDO qrido = questionMap.get(questionDTO.getQuestionNum());
                        // A supplement is appended in parentheses, e.g. answer A with supplement
                        // note is shown as A(note).
                        if (StringUtil.isNotEmpty(qrido.getSupplement())) {
                            questionDTO.setAnswer(qrido.getAnswer() + "(" + qrido.getSupplement() + ")");
                        } else {
                            questionDTO.setAnswer(qrido.getAnswer());
                        }
                        // A score is a comma list summed as doubles, and blank or non-numeric
                        // parts count as 0, e.g. "2,3,x" gives 5.0.
                        if (StringUtils.isNotEmpty(qrido.getScore())) {
                            List<String> scores = Arrays.stream(qrido.getScore().split(",")).toList();
                            questionDTO.setScore(scores.stream()
                                    .mapToDouble(s -> {
                                        if (s == null || s.isEmpty()) {
                                            return 0d;
                                        } else {
                                            try {
                                                return Double.parseDouble(s);
                                            } catch (NumberFormatException e) {
                                                return 0d;
                                            }
                                        }
                                    }).sum());
                        }
                    }
                    return questionDTO;
                }).toList());
            } else {
                // A record with no answer rows gets the shared question list unchanged.
                statsDTO.setQuestionList(questionDetailList);
            }
            // Assessment records are grouped by type, keeping the first of each, and laid out in
            // AssessmentTypeEnum.getList order. Types without a record get a placeholder whose
            // result is the enum's annotation. Records with no assessments at all get no
            // assessment list.
            if (detailMapByQuesPatientIds.containsKey(dto.getId())) {
                Map<String, AssessmentDetailDTO> assessmentMap = detailMapByQuesPatientIds.get(dto.getId()).stream()
                        .collect(Collectors.groupingBy(AssessmentDetailDTO::getType))
                        .entrySet().stream()
                        .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().getFirst()));
                statsDTO.setAssessmentList(assessmentTypes.stream()
                        .map(ate -> {
                            AssessmentDetailDTO assessmentDTO;
                            if (assessmentMap.containsKey(ate.name())) {
                                assessmentDTO = assessmentMap.get(ate.name());
                            } else {
                                assessmentDTO = new AssessmentDetailDTO();
                                assessmentDTO.setType(ate.name());
                                assessmentDTO.setResult(ate.getAnnotation());
                            }
                            return assessmentDTO;
                        }).toList());
            }
            pageList.add(statsDTO);
        }
        // The total is the record service's overall total, not the size of this page.
        return new PageResult<>(pageList, result.getTotal());
    }

    /**
     * Writes one open to-do with status "0" for the send's sender when at least one answered
     * question carries a positive flag. Nothing is written without a sender or a flagged answer.
     * The event id is the quesPatientId set during submission, which mapPositiveToDoList later
     * resolves back to the send row.
     */
    private void positiveCheckAndRemind(QuestionnaireResultReqDTO reqDTO) {
        if (reqDTO.getSender() == null || reqDTO.getSender().isEmpty()) {
            return;
        }
        if (reqDTO.getResultList() == null || reqDTO.getResultList().isEmpty()) {
            return;
        }
        List<?> list = reqDTO.getResultList().stream().filter(dto -> dto.getPositive() != null && !dto.getPositive().isEmpty()).toList();
        if (list == null || list.isEmpty()) {
            return;
        }
        PatientsWxTodoRecordDO pwtrdo = new PatientsWxTodoRecordDO();
        pwtrdo.setId(IdUtil.fastSimpleUUID());
        pwtrdo.setEventId(reqDTO.getQuesPatientId());
        pwtrdo.setEventType(EventTypeEnum.QUES_POSITIVE);
        pwtrdo.setUserId(reqDTO.getSender());
        pwtrdo.setExecutionTime(LocalDateTime.now());
        pwtrdo.setStatus("0");
        pwtrdo.setHospId(reqDTO.getHospId());
        todoRecordService.save(pwtrdo);
    }

}
