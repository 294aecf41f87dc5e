/*
 * Serves the questionnaire library: it saves and edits questionnaires, pages and lists them within
 * the caller's teams, links them to patients, builds Excel export rows and patient to-do entries,
 * and keeps daily per-team statistics. Listing methods first resolve a user, from an explicit id
 * or the current login, then turn the team choice into teamId, teamIds or neTeamIds filters for
 * questionnaireLibMapper, where "-1" marks whole-hospital questionnaires. Both statistics methods
 * share one pipeline: load the enabled questionnaires and the teams, load QuestionnairePatientDO
 * send rows, and split them by questionnaire, day and team. Reclaimed answers are scored through
 * getScoreRate, which reads the question tree from getQuestionDetailList, and the results are
 * inserted or updated as QuestionnaireStatsRecordDO rows. Write methods run in one Spring
 * transaction, so a failure rolls back every row written before it.
 */
package np.module.base.service.questionnaire.impl;

import cn.hutool.core.util.IdUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.cloud.commons.lang.StringUtils;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import jodd.util.StringUtil;

import np.framework.common.exception.util.ServiceExceptionUtil;
import np.framework.common.pojo.PageResult;
import np.framework.common.util.data.Common;
import np.framework.common.util.date.DateUtils;
import np.framework.common.util.object.BeanUtils;
import np.module.base.annotation.QuestionnaireExcelColumn;
import np.module.base.api.event.dto.resp.ToDoListRespDTO;
import np.module.base.api.hospital.dto.resp.UserLoginInfoRespDTO;
import np.module.base.api.material.dto.req.MaterialsSimpleReqDTO;
import np.module.base.api.material.dto.resp.MaterialsSimpleRespDTO;
import np.module.base.api.patient.dto.req.PatientReqDTO;
import np.module.base.api.questionnaire.dto.AssessmentDetailDTO;
import np.module.base.api.questionnaire.dto.QuesStatsSortDTO;
import np.module.base.api.questionnaire.dto.QuestionDetailDTO;
import np.module.base.api.questionnaire.dto.req.QuestionnaireListReqDTO;
import np.module.base.api.questionnaire.dto.req.QuestionnaireSaveReqDTO;
import np.module.base.api.questionnaire.dto.req.QuestionnaireStatsReqDTO;
import np.module.base.api.questionnaire.dto.resp.QuestionDetailRespDTO;
import np.module.base.api.tag.dto.req.TagOperateStatsRecordReqDTO;
import np.module.base.dal.dataobject.hospital.HospitalOrgDO;
import np.module.base.dal.dataobject.hospital.HospitalUserDO;
import np.module.base.dal.dataobject.microProgram.education.EducationWardRefDO;
import np.module.base.dal.dataobject.patient.PatientInHospRecordDO;
import np.module.base.dal.dataobject.patient.PatientsDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnaireLibDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnairePatientDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnaireResultInfoDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnaireStatsRecordDO;
import np.module.base.dal.dataobject.role.RoleDictDO;
import np.module.base.dal.dataobject.tag.TagLibDO;
import np.module.base.dal.dataobject.tag.TagOperateStatsRecordDO;
import np.module.base.dal.dataobject.team.TeamDO;
import np.module.base.dal.dataobject.team.TeamMembersDO;
import np.module.base.dal.mysql.questionnaire.QuestionnaireLibMapper;
import np.module.base.dal.mysql.questionnaire.QuestionnairePatientMapper;
import np.module.base.enums.event.EventTypeEnum;
import np.module.base.enums.hospital.StatusEnum;
import np.module.base.enums.role.RoleTypeEnum;
import np.module.base.enums.tag.TagLibCodeEnum;
import np.module.base.service.hospital.HospitalOrgService;
import np.module.base.service.hospital.HospitalUserService;
import np.module.base.service.microProgram.education.EducationWardRefService;
import np.module.base.service.patient.PatientInHospRecordService;
import np.module.base.service.patient.PatientsService;
import np.module.base.service.patient.PatientsTeamService;
import np.module.base.service.patient.PatientsWxUsersService;
import np.module.base.service.questionnaire.QuestionnaireAssessmentRecordService;
import np.module.base.service.questionnaire.QuestionnaireLibService;
import np.module.base.service.questionnaire.QuestionnairePatientService;
import np.module.base.service.questionnaire.QuestionnaireResultInfoService;
import np.module.base.service.questionnaire.QuestionnaireRuleInfoService;
import np.module.base.service.questionnaire.QuestionnaireStatsRecordService;
import np.module.base.service.role.RoleDictService;
import np.module.base.service.tag.TagLibService;
import np.module.base.service.tag.TagOperateStatsRecordService;
import np.module.base.service.team.TeamMembersService;
import np.module.base.service.team.TeamService;
import np.module.system.controller.admin.microProgram.education.vo.EducationWardRefVO;
import np.module.system.controller.admin.patient.vo.PatientInHospRecordVO;
import np.module.system.controller.admin.patient.vo.PatientRespVO;
import np.module.system.controller.admin.questionnaire.QuestionnairePatientParamVO;
import np.module.system.controller.admin.questionnaire.vo.ColumnVO;
import np.module.system.controller.admin.questionnaire.vo.QuesResultInfoParamVO;
import np.module.system.controller.admin.questionnaire.vo.QuestionnaireExcelVO;
import np.module.system.controller.admin.questionnaire.vo.QuestionnairePageParamVO;
import np.module.system.controller.admin.questionnaire.vo.QuestionnaireStatsParamVO;
import np.module.system.controller.admin.questionnaire.vo.req.QuestionnairePatientExportReqVO;
import np.module.system.controller.admin.questionnaire.vo.req.QuestionnairePatientReqVO;
import np.module.system.controller.admin.questionnaire.vo.resp.QuestionnairePatientRespVO;
import np.module.system.controller.app.patient.vo.PatientsWxUsersRespVO;
import np.module.system.enums.ErrorCodeConstants;
import np.module.system.util.MultiThreadExecutor;
import np.module.system.util.VerificationUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service Implementation
 */
@Service
public class QuestionnaireLibServiceImpl extends ServiceImpl<QuestionnaireLibMapper, QuestionnaireLibDO>
                      implements QuestionnaireLibService
{
  private static final Logger log  = LoggerFactory.getLogger(QuestionnaireLibServiceImpl.class);
  /**
   * Custom page and list queries go through this mapper; the inherited ServiceImpl helpers (list,
   * listByIds, updateById, updateBatchById) work on the same QuestionnaireLibDO entity through the
   * generic base mapper.
   */
  @Resource
  private QuestionnaireLibMapper          questionnaireLibMapper;
  @Resource
  private QuestionnaireResultInfoService  questionnaireResultInfoService;
  @Resource
  private TeamService teamService;
  @Resource
  private HospitalUserService             userService;
  @Resource
  private QuestionnaireRuleInfoService    ruleInfoService;
  @Resource
  private PatientsService patientsService;
  /**
   * Used only by the export to call getQuestionnairePatientsByParams; every other
   * questionnaire-patient read goes through quesPatientService.
   */
  @Resource
  private QuestionnairePatientMapper questionnairePatientMapper;
  @Resource
  private QuestionnairePatientService quesPatientService;
  @Resource
  private PatientsWxUsersService wxUsersService;
  @Resource
  private TagOperateStatsRecordService tagOperateStatsRecordService;
  @Resource
  private TeamMembersService teamMembersService;
  @Resource
  private TagLibService tagLibService;
  @Resource
  private RoleDictService roleDictService;
  @Resource
  private HospitalOrgService orgService;
  @Resource
  private PatientsTeamService patientsTeamService;
  /**
   * Stores the per-questionnaire, per-team, per-day QuestionnaireStatsRecordDO rows that
   * statsQuestionDataByParams and syncQuestionStats insert or update.
   */
  @Resource
  private QuestionnaireStatsRecordService statsRecordService;
  @Resource
  private PatientInHospRecordService patientInHospRecordService;
  @Resource
  private EducationWardRefService educationWardRefService;
  @Resource
  private QuestionnaireAssessmentRecordService assessmentRecordService;

  /**
   * 动态列转换,用于Excel导出表头
   * 此方法用于将指定类的字段注解为QuestionnaireExcelColumn的实例转换为ColumnVO对象，
   * 并按照它们在Excel中的索引排序返回列信息列表。
   *
   * @param clazz 要处理的类
   * @return 一个列表，包含转换后的ColumnVO对象，按索引排序
   */
  public static <T> List<ColumnVO> dynamicColumnConvert(final Class<T> clazz) {
    // 初始化一个空列表，用于存储转换后的列信息
    List<ColumnVO> list = Lists.newArrayList();
    // 遍历类的所有字段
    for (Field field : clazz.getDeclaredFields()) {
      // 获取字段上的QuestionnaireExcelColumn注解
      QuestionnaireExcelColumn annotation = field.getAnnotation(QuestionnaireExcelColumn.class);
      // 检查注解是否存在
      if (!Objects.isNull(annotation)) {
        // 如果注解存在，构建ColumnVO对象并添加到列表中
        list.add(ColumnVO.builder()
                    .columnName(annotation.name())
                    .index(annotation.index())
                    .fieldName(field.getName())
                    .build());
      }
    }
    // 按照index属性对列表进行排序
    list.sort(Comparator.comparingInt(ColumnVO::getIndex));
    // 返回排序后的列信息列表
    return list;
  }

  /**
   * 分页查询问卷列表
   * 
   * 本方法通过异步方式查询用户所在团队的问卷列表，并获取相关的团队和用户信息，最后将结果转换为前端需要的格式返回
   * 
   * @param reqDTO 包含查询条件的请求数据传输对象QuestionnaireListReqDTO
   * @return 分页的问卷详细信息响应数据传输对象的PageResult
   */
  @Override
  public PageResult<QuestionDetailRespDTO> pageQuestionnaireList(QuestionnaireListReqDTO reqDTO)
  {
    //用户信息获取
    UserLoginInfoRespDTO loginInfoById;
    // An explicit userId wins over the session, so callers without a login context can still page
    // questionnaires for a given user.
    if (StringUtils.isNotEmpty(reqDTO.getUserId()))
    {
      loginInfoById = userService.getLoginInfoById(reqDTO.getUserId());
    } else
    {
      loginInfoById = userService.getLoginUserAuth();
    }
    // Both a missing user and a user with no id count as not logged in; the team filters below
    // need loginInfoById, so the method stops here.
    if (Objects.isNull(loginInfoById) || StringUtils.isEmpty(loginInfoById.getId()))
    {
      throw ServiceExceptionUtil.exception(ErrorCodeConstants.AUTH_NOT_LOGIN);
    }
    //查询问卷列表数据
    List<Supplier<Void>> taskList = new ArrayList<>();
    // Each of these collections is written by one task only: the first task fills list, total,
    // teamIds and userIds, and the second fills sendQuesIds. The two tasks therefore never write
    // the same collection.
    Set<String> teamIds = new HashSet<>();
    Set<String> userIds = new HashSet<>();
    List<QuestionnaireLibDO> list = new ArrayList<>();
    // AtomicReference lets the lambda replace the total, which a plain local variable could not do
    // because captured locals must be effectively final.
    AtomicReference<Long> total = new AtomicReference<>(0L);

    // First task: run the paged library query and gather the team and creator ids that the later
    // name lookups need.
    taskList.add(() -> {
      QuestionnairePageParamVO param = QuestionnairePageParamVO
                                                    .builder()
                                                    .type(reqDTO.getType())
                                                    .status(reqDTO.getStatus())
                                                    .keyword(reqDTO.getKeyword())
                                                    .hospId(reqDTO.getHospId())
                                                    .pageNo(reqDTO.getPageNo())
                                                    .pageSize(reqDTO.getPageSize())
                                                    .build();

      //排除团队
      if(reqDTO.getExcludeTeamFlag() != null 
                  && reqDTO.getExcludeTeamFlag())
      {
        // Exclude mode with an explicit team drops that team and the whole-hospital rows, for
        // example teamId t1 gives neTeamIds [t1, -1].
        if(StringUtil.isNotEmpty(reqDTO.getTeamId()))
        {
          param.setNeTeamIds(List.of(reqDTO.getTeamId(),"-1"));
        }else
        {
          // Exclude mode without a team drops the user's own teams plus "-1"; if the user has no
          // teams, no exclusion is set and only the other filters apply.
          if(loginInfoById.getTeamIds() != null && !loginInfoById.getTeamIds().isEmpty())
          {
            param.setNeTeamIds(new ArrayList<>());
            param.getNeTeamIds().addAll(loginInfoById.getTeamIds());
            param.getNeTeamIds().add("-1");
          }
        }
      }else
      {
        // Include mode with an explicit team passes it as a single teamId and does not add "-1",
        // unlike the own-team branch below.
        if(StringUtil.isNotEmpty(reqDTO.getTeamId()))
        {
          param.setTeamId(reqDTO.getTeamId());
        }else
        {
          // Include mode without a team restricts the query to the user's teams plus
          // whole-hospital ones, for example teams [a, b] give teamIds [a, b, -1]. A user with no
          // teams gets no team restriction.
          if(loginInfoById.getTeamIds() !=null && !loginInfoById.getTeamIds().isEmpty())
          {
            param.setTeamIds(new ArrayList<>());
            param.getTeamIds().addAll(loginInfoById.getTeamIds());
            param.getTeamIds().add("-1");
          }
        }
      }

      // The mapper does the paging from pageNo and pageSize in param; the Page carries this page's
      // records and the total over all matches.
      Page<QuestionnaireLibDO> page = questionnaireLibMapper.getPageByParams(param);
      // An empty page leaves list empty and total at 0, so the method returns an empty PageResult
      // with total 0.
      if (page.getRecords() == null || page.getRecords().isEmpty())
      {
        return null;
      }
      list.addAll(page.getRecords());
      total.set(page.getTotal());
      // Whole-hospital rows ("-1") and rows without a team are skipped so that they never reach
      // teamService; they end up with no team name in the response.
      list.forEach(qldo -> {
        //拿到所属团队id
        if (StringUtil.isNotEmpty(qldo.getTeamId()) && !"-1".equals(qldo.getTeamId()))
        {
          teamIds.add(qldo.getTeamId());
        }
        //创建者id
        if (StringUtil.isNotEmpty(qldo.getCreator()))
        {
          userIds.add(qldo.getCreator());
        }
      });
      return null;
    });

    // Filled by the second task with the ids of questionnaires already sent to reqDTO's patient
    // during the current hospital stay; it drives sendFlag.
    Set<String> sendQuesIds = new HashSet<>();

    // Second task: it runs only when a patient is given. It finds the patient's open stay, maps
    // the ward to a team, and collects questionnaires sent by that team since admission.
    taskList.add(()->{
      if(StringUtil.isEmpty(reqDTO.getPatientId()))
      {
        return null;
      }
      // The patient's in-hospital record with statusCode 1 and not status 2 is taken as the
      // current stay.
      PatientInHospRecordVO param = PatientInHospRecordVO.builder()
                  .patientId(reqDTO.getPatientId())
                  .statusCode("1")
                  .neStatus("2")
                  .build();
      PatientInHospRecordDO inHospRecord = patientInHospRecordService.getOneByParam(param);
      // The && binds tighter than ||, so the task stops when no stay exists or when a discharge
      // date lies in the past. A null or future discharge date lets the stay count.
      if(inHospRecord == null || inHospRecord.getDischargeDate() !=null && DateUtils.of(inHospRecord.getDischargeDate()).isBefore(LocalDateTime.now()))
      {
        return null;
      }
      // The ward's education reference supplies the team that sends questionnaires on that ward;
      // with no reference or no team, no flags are set.
      EducationWardRefDO ward = educationWardRefService.getOneByParam(EducationWardRefVO.builder()
                  .wardCode(inHospRecord.getWardCode())
                  .build());
      if(ward == null || StringUtil.isEmpty(ward.getTeamId()))
      {
        return null;
      }
      // The send window runs from admission to discharge, and stays open-ended while the discharge
      // date is null.
      QuestionnairePatientReqVO vo = QuestionnairePatientReqVO
                  .builder()
                  .patientId(reqDTO.getPatientId())
                  .teamId(ward.getTeamId())
                  .sendStartTime(DateUtils.of(inHospRecord.getAdmitDate()))
                  .sendEndTime(inHospRecord.getDischargeDate() == null ? null: DateUtils.of(inHospRecord.getDischargeDate()))
                  .build();
      List<QuestionnairePatientDO> quesPatients = quesPatientService.listByParam(vo);
      if(quesPatients!=null && !quesPatients.isEmpty())
      {
        // Only questionnaire ids are kept, deduplicated; the same questionnaire sent twice still
        // flags once.
        sendQuesIds.addAll(quesPatients.stream().map(QuestionnairePatientDO::getQuesId).distinct().toList());
      }
      return null;
    });
    // The conversion below reads list, total, teamIds, userIds and sendQuesIds, so executeTasks
    // must have finished both tasks when it returns.
    MultiThreadExecutor.executeTasks(taskList);

    //数据转换
    //拿到关联的团队数据
    Map<String, TeamDO> teamMap = teamService.getMapInTeamIds(teamIds.stream().toList());
    //拿到创建者名字
    Map<String, HospitalUserDO> usersMap = userService.mapInIDsAndHospId(userIds.stream().toList(),reqDTO.getHospId());

    // Maps each library row of this page into the response, adding team name, creator name and
    // whether it was sent to the patient.
    List<QuestionDetailRespDTO> listResp = list.stream().map(qldo -> {
      QuestionDetailRespDTO respDTO = new QuestionDetailRespDTO();
      respDTO.setId(qldo.getId());
      respDTO.setName(qldo.getName());
      // Here the type is the enum constant name, while saveOrEditQuestionnaire and
      // getQuestionnaireById return getAnnotation() for the same field.
      respDTO.setType(qldo.getType().name());
      respDTO.setStatus(qldo.getStatus());
      respDTO.setSendNum(qldo.getSendNum());
      respDTO.setReclaimNum(qldo.getReclaimNum());
      respDTO.setContentData(qldo.getContentData());
      respDTO.setCoverUrl(qldo.getCoverUrl());
      // teamId is only copied when the team resolved, so whole-hospital and unknown-team rows come
      // back with neither teamId nor teamName.
      if (teamMap.containsKey(qldo.getTeamId()))
      {
        respDTO.setTeamName(teamMap.get(qldo.getTeamId()).getName());
        respDTO.setTeamId(qldo.getTeamId());
      }
      if (usersMap.containsKey(qldo.getCreator()))
      {
        respDTO.setCreator(usersMap.get(qldo.getCreator()).getName());
      }
      // sendFlag is false for every row when no patientId was given, because sendQuesIds then
      // stays empty.
      if(sendQuesIds.contains(qldo.getId()))
      {
        respDTO.setSendFlag(true);
      }else
      {
        respDTO.setSendFlag(false);
      }
      return respDTO;
    }).toList();
    // The total comes from the mapper's count over all matches, not from listResp's size, so
    // paging in the client stays correct.
    return new PageResult<>(listResp,total.get());
  }

  /**
   * 新增或编辑问卷
   *
   * 本方法负责根据传入的问卷保存请求数据传输对象（QuestionnaireSaveReqDTO），
   * 实现问卷的保存或编辑功能。如果问卷ID不存在，则创建新问卷；如果问卷ID存在，
   * 则更新现有问卷信息。
   *
   * @param reqDTO 包含新增或编辑问卷所需数据的请求数据传输对象
   * @return 更新后的问卷详细信息响应数据传输对象
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public QuestionDetailRespDTO saveOrEditQuestionnaire(QuestionnaireSaveReqDTO reqDTO) {
    // One timestamp serves as createTime for a new questionnaire; updates do not set createTime
    // here.
    LocalDateTime time = LocalDateTime.now();
    //问卷数据封装
    QuestionnaireLibDO questionnaireLibDO = BeanUtils.toBean(reqDTO,QuestionnaireLibDO.class);
    //判断新增还是编辑
    if (questionnaireLibDO.getId() == null || "".equals(questionnaireLibDO.getId())) {
      // An empty or missing id means create. The generated id is also written back into reqDTO
      // before the rule save below, so saveOrUpdateRuleList attaches the jump rules to the new
      // questionnaire.
      questionnaireLibDO.setId(IdUtil.fastSimpleUUID());
      questionnaireLibDO.setCreateTime(time);
      //回填到保存逻辑请求对象
      reqDTO.setId(questionnaireLibDO.getId());
      questionnaireLibMapper.insert(questionnaireLibDO);
    } else 
    {
      // On edit the request's creator is stored as updater and creator is nulled. With
      // MyBatis-Plus's default not-null field strategy, updateById then leaves the stored creator
      // column alone.
      questionnaireLibDO.setUpdater(reqDTO.getCreator());
      questionnaireLibDO.setCreator(null);
      questionnaireLibMapper.updateById(questionnaireLibDO);
      // The stored row is re-read only to put the real creator back for the response's creator
      // name lookup.
      QuestionnaireLibDO stored = questionnaireLibMapper.selectById(questionnaireLibDO.getId());
      questionnaireLibDO.setCreator(stored == null ? null : stored.getCreator());
    }

    //问卷跳转规则数据更新
    ruleInfoService.saveOrUpdateRuleList(reqDTO);

    // 返回问卷更新结果
    QuestionDetailRespDTO questionnaire = new QuestionDetailRespDTO();
    // Built after the rule save, so when saveOrUpdateRuleList throws, the response is never built
    // and the transaction rolls back the questionnaire write too.
    questionnaire.setId(questionnaireLibDO.getId());
    questionnaire.setName(questionnaireLibDO.getName());
    questionnaire.setType(questionnaireLibDO.getType().getAnnotation());
    questionnaire.setCreateTime(questionnaireLibDO.getCreateTime());
    // A null, empty or "-1" team is reported as the whole hospital (全院) without a team lookup.
    if (reqDTO.getTeamId() == null || "".equals(reqDTO.getTeamId()) || "-1".equals(reqDTO.getTeamId()))
    {
      questionnaire.setTeamName("全院");
    } else
    {
      // Any other team id is looked up by id and its name is read directly from the returned team.
      questionnaire.setTeamName(teamService.getTeamById(reqDTO.getTeamId()).getName());
    }
    // For a new questionnaire the creator id comes from the request; for an edit it is the stored
    // creator restored above. The name is only set when the user and name both exist.
    HospitalUserDO creator = userService.getUserById(questionnaireLibDO.getCreator());
    if(creator != null && creator.getName() != null)
    {
      questionnaire.setCreator(creator.getName());
    }
    return questionnaire;
  }

  /**
   * Returns an empty DTO rather than failing when the id is unknown; the jump rules are still
   * queried but are only attached when the questionnaire exists.
   */
  @Override
  public QuestionDetailRespDTO getQuestionnaireById(String id) {
    QuestionnaireLibDO questionnaireLibDO = questionnaireLibMapper.selectById(id);
    //问卷跳转关系查询
    var rules = ruleInfoService.getRuleInfoListByQuesId(id);
    QuestionDetailRespDTO questionnaireResp = new QuestionDetailRespDTO();
    if (questionnaireLibDO != null) {
      questionnaireResp.setId(questionnaireLibDO.getId());
      questionnaireResp.setName(questionnaireLibDO.getName());
      questionnaireResp.setTeamId(questionnaireLibDO.getTeamId());
      // The type is reported as its annotation text, matching the save response.
      questionnaireResp.setType(questionnaireLibDO.getType().getAnnotation());
      questionnaireResp.setStatus(questionnaireLibDO.getStatus());
      questionnaireResp.setContentText(questionnaireLibDO.getContentText());
      questionnaireResp.setContentData(questionnaireLibDO.getContentData());
      questionnaireResp.setRuleInfoDTOList(rules);
      questionnaireResp.setResultShow(questionnaireLibDO.getResultShow());
      questionnaireResp.setScoreShow(questionnaireLibDO.getScoreShow());
    }
    return questionnaireResp;
  }

  /**
   * 根据问卷ID获取患者列表
   * 
   * 此方法首先尝试根据问卷ID从数据库中获取问卷信息，若问卷不存在，则返回空列表。
   * 接着，通过微信用户ID获取用户信息，若用户不存在，则抛出异常。
   * 然后，根据事件ID和问卷ID筛选出相关的患者ID，并结合微信用户ID查询患者详细信息，排除未建档的患者。
   * 最终，将筛选后的患者信息转换为所需的格式并返回。
   * 
   * @param quesId 问卷ID，用于查询特定问卷的信息和相关患者。
   * @param userId 微信用户ID，用于查询用户信息和关联的患者。
   * @param eventId 事件ID，用于查询与事件相关的患者。
   * @return 返回一个患者响应VO列表，包含患者的ID和姓名。
   */
  @Override
  public List<PatientRespVO> getPatientsByQuestionnaireId(String quesId, String userId, String eventId) {
    // 根据问卷ID查询问卷信息
    QuestionnaireLibDO questionnaireLib = questionnaireLibMapper.selectById(quesId);
    // 如果问卷不存在，返回空列表
    if (questionnaireLib == null) {
      // An unknown questionnaire gives an empty list, while an unknown WeChat user below throws;
      // callers can tell the two cases apart.
      return List.of();
    }

    // 根据微信用户ID获取用户信息，若用户不存在，则抛出异常
    PatientsWxUsersRespVO patientsWxUsers = wxUsersService.getUserById(userId);
    // The WeChat user must exist because its id scopes the patient query to patients bound to that
    // user.
    if (patientsWxUsers == null) {
      throw ServiceExceptionUtil.exception(ErrorCodeConstants.USER_NOT_EXISTS);
    }

    // 根据事件ID和问卷ID查询关联的患者问卷列表，并提取患者ID
    List<String> patientIdList = quesPatientService.listByParam(
              QuestionnairePatientReqVO.builder().eventId(eventId).quesId(quesId).build()
    ).stream().map(QuestionnairePatientDO::getPatientId).toList();
    // No questionnaire-patient rows for this event and questionnaire means nobody to show.
    if (patientIdList == null || patientIdList.size() == 0){

      return new ArrayList<>();
    }

    // 根据用户ID和患者ID列表查询患者信息
    List<PatientsDO> patientList = patientsService.getPatientsByParam(PatientReqDTO.builder().wxUserId(patientsWxUsers.getId()).idList(patientIdList).build()).stream().filter(o -> {
      // Patients with no archive type are kept; only the explicit NO_ARCHIVED value is filtered
      // out.
      if (StringUtils.isEmpty(o.getArchiveType())){
        return true;
      }
      //排除未建档的患者
        if ("NO_ARCHIVED".equals(o.getArchiveType())){
          // Unarchived patients are excluded even when they are bound to the user and received the
          // questionnaire.
          return false;
        } else {
          return true;
        }
      }
    ).toList();
    // Empty after the filter when none of the recipients are bound to this WeChat user or all are
    // unarchived.
    if (patientList == null || patientList.size() == 0){
      return List.of();
    }

    // 将患者信息转换为所需的VO格式并返回
    return patientList.stream().map(o -> {
      // Only id and name are exposed; other patient fields stay out of the response.
      PatientRespVO vo = new PatientRespVO();
      vo.setId(o.getId());
      vo.setName(o.getName());
      return vo;
    }).toList();
  }

  /**
   * Lists enabled questionnaires without paging; the hospital filter and keyword LIKE apply only
   * when they are non-empty, and results are newest first.
   */
  @Override
  public List<MaterialsSimpleRespDTO> getSimpleQuestionnaire(MaterialsSimpleReqDTO reqDTO) {
    // The and(...) group keeps the team OR inside parentheses, so with a teamId it matches that
    // team or whole-hospital ("-1") rows without escaping the status and hospital conditions.
    List<QuestionnaireLibDO> questionnaireLibDOList = list(new LambdaQueryWrapper<QuestionnaireLibDO>()
                  .eq(QuestionnaireLibDO::getStatus, StatusEnum.ENABLE.getStatus())
                  .eq(reqDTO.getHospId() != null && !reqDTO.getHospId().isEmpty(),QuestionnaireLibDO::getHospId,reqDTO.getHospId())
                  .and(quesLibQuery -> {
                     quesLibQuery.eq(reqDTO.getTeamId() != null && !reqDTO.getTeamId().isEmpty(),QuestionnaireLibDO::getTeamId,reqDTO.getTeamId())
                                  .or()
                                  .eq(QuestionnaireLibDO::getTeamId, "-1");
                   })
                  .like(reqDTO.getKeyword() != null && !reqDTO.getKeyword().isEmpty(),QuestionnaireLibDO::getName,reqDTO.getKeyword())
                  .orderByDesc(QuestionnaireLibDO::getCreateTime));

    // Questionnaires are presented as generic materials: id and materialId are both the
    // questionnaire id, and materialType is always QUESTIONNAIRE.
    return questionnaireLibDOList.stream().map(questionnaireLibDO -> {
       MaterialsSimpleRespDTO respDTO = new MaterialsSimpleRespDTO();
       respDTO.setId(questionnaireLibDO.getId());
       respDTO.setMaterialId(questionnaireLibDO.getId());
       respDTO.setTitle(questionnaireLibDO.getName());
       respDTO.setCoverUrl(questionnaireLibDO.getCoverUrl());
       respDTO.setMaterialType("QUESTIONNAIRE");
       return respDTO;
    }).toList();
  }

  /**
   * Paged variant of getSimpleQuestionnaire with the same user resolution and team rules as
   * pageQuestionnaireList, except where noted below.
   */
  @Override
  public PageResult<MaterialsSimpleRespDTO> getSimpleQuestionnairePage(MaterialsSimpleReqDTO reqDTO) {
    //用户信息获取
    UserLoginInfoRespDTO loginInfoById;
    // A given userId takes priority over the current login session.
    if (StringUtils.isNotEmpty(reqDTO.getUserId()))
    {
      loginInfoById = userService.getLoginInfoById(reqDTO.getUserId());
    } else
    {
      loginInfoById = userService.getLoginUserAuth();
    }
    // Without a resolved user id the caller is treated as not logged in.
    if (Objects.isNull(loginInfoById) || StringUtils.isEmpty(loginInfoById.getId()))
    {
      throw ServiceExceptionUtil.exception(ErrorCodeConstants.AUTH_NOT_LOGIN);
    }

    // Status is forced to enabled, and the material type from the request filters the
    // questionnaire type.
    QuestionnairePageParamVO param = QuestionnairePageParamVO
                    .builder()
                    .keyword(reqDTO.getKeyword())
                    .hospId(reqDTO.getHospId())
                    .type(reqDTO.getMaterialType())
                    .status(StatusEnum.ENABLE.getStatus())
                    .pageNo(reqDTO.getPageNo())
                    .pageSize(reqDTO.getPageSize())
                    .build();

    //排除团队
    if(reqDTO.getExcludeTeamFlag() != null
                && reqDTO.getExcludeTeamFlag())
    {
      if(StringUtil.isNotEmpty(reqDTO.getTeamId()))
      {
        // Exclude mode with an explicit team leaves out that team and the whole-hospital rows.
        param.setNeTeamIds(List.of(reqDTO.getTeamId(),"-1"));
      }else
      {
        if(loginInfoById.getTeamIds() != null && loginInfoById.getTeamIds().size()>0)
        {
          param.setNeTeamIds(new ArrayList<>());
          param.getNeTeamIds().addAll(loginInfoById.getTeamIds());
          param.getNeTeamIds().add("-1");
        }else
        {
          // In exclude mode a user without teams gets an empty page at once, where
          // pageQuestionnaireList would run the query without an exclusion.
          return PageResult.empty();
        }
      }
    }else
    {
      if(StringUtils.isNotEmpty(reqDTO.getTeamId()))
      {
        // Unlike pageQuestionnaireList, an explicit team here also admits whole-hospital rows, for
        // example t1 gives teamIds [t1, -1].
        param.setTeamIds(List.of(reqDTO.getTeamId(),"-1"));
      }else
      {
        // A user without teams and no team given gets no team restriction.
        if(loginInfoById.getTeamIds() != null && loginInfoById.getTeamIds().size()>0)
        {
          param.setTeamIds(new ArrayList<>());
          param.getTeamIds().addAll(loginInfoById.getTeamIds());
          param.getTeamIds().add("-1");
        }
      }
    }

    // The returned page supplies both this page's records and the overall total used in the
    // PageResult.
    Page<QuestionnaireLibDO> page = questionnaireLibMapper.getPageByParams(param);

    //数据转换
    return new PageResult<>(page.getRecords().stream().map(questionnaireLibDO -> {
      // Same material mapping as getSimpleQuestionnaire, plus the questionnaire type.
      MaterialsSimpleRespDTO respDTO = new MaterialsSimpleRespDTO();
      respDTO.setId(questionnaireLibDO.getId());
      respDTO.setMaterialId(questionnaireLibDO.getId());
      respDTO.setTitle(questionnaireLibDO.getName());
      respDTO.setCoverUrl(questionnaireLibDO.getCoverUrl());
      respDTO.setMaterialType("QUESTIONNAIRE");
      respDTO.setQuestionnaireType(questionnaireLibDO.getType());
      return respDTO;
    }).toList(),page.getTotal());
  }

  /**
   * Resolves questionnaires by id within a hospital, adding a patient-facing detail URL when the
   * hospital has a domain.
   */
  @Override
  public List<MaterialsSimpleRespDTO> listInIdsAndHospId(List<String> ids, String hospId) {
    // Null or empty ids return at once, so the mapper never gets an empty id list.
    if(ids == null || ids.size() == 0)
    {
      return List.of();
    }
    // Ids not found in that hospital are simply missing from the result; the output follows the
    // mapper's order.
    List<QuestionnaireLibDO> qldos = questionnaireLibMapper.listByParams(QuestionnairePageParamVO.builder()
            .hospId(hospId)
            .ids(ids)
            .build());
    // The organisation is fetched once and shared by every row's URL.
    HospitalOrgDO org = orgService.getHospitalOrg(hospId);
    return qldos.stream().map(questionnaireLibDO -> {
      MaterialsSimpleRespDTO respDTO = new MaterialsSimpleRespDTO();
      respDTO.setId(questionnaireLibDO.getId());
      respDTO.setMaterialId(questionnaireLibDO.getId());
      respDTO.setTitle(questionnaireLibDO.getName());
      respDTO.setCoverUrl(questionnaireLibDO.getCoverUrl());
      respDTO.setMaterialType("QUESTIONNAIRE");
      respDTO.setQuestionnaireType(questionnaireLibDO.getType());
      // With no organisation or an empty domain the url stays unset; otherwise it is https, the
      // domain, the questionnaire detail page in user_view mode, and the questionnaire id as
      // quesId.
      if(org != null)
      {
        if(StringUtils.isNotEmpty(org.getOrgDomain()))
        {
          String url ="https://"+org.getOrgDomain()
                        +"/pages/material/Questionnaire/detail?type=user_view&quesId="
                        +questionnaireLibDO.getId();
          respDTO.setUrl(url);
        }
      }
      return respDTO;
    }).toList();
  }

  /**
   * Writes the status column only; an unknown id updates zero rows and raises no error, and the
   * status value is not checked.
   */
  @Override
  public void changeStatus(String id, String status) {
    // The lambda UpdateWrapper sets one column instead of loading and rewriting the entity.
    questionnaireLibMapper.update(new UpdateWrapper<QuestionnaireLibDO>().lambda()
                 .eq(QuestionnaireLibDO::getId,id)
                 .set(QuestionnaireLibDO::getStatus,status));
  }

  /**
   * Builds the export table for one questionnaire: headers plus one row per submitted
   * questionnaire-patient record within the teams the caller may see. Early returns give a
   * response without head or data.
   */
  @Override
  public QuestionnairePatientRespVO getQuestionnairePatientListById(QuestionnairePatientExportReqVO exportReqVO)
  {
    // Returned as is on every early exit, so callers must treat missing head and data lists as
    // nothing to export.
    QuestionnairePatientRespVO respVO = new QuestionnairePatientRespVO();
    // 空判断
    if(Objects.isNull(exportReqVO.getQuesId()))
    {
      // Without a questionnaire id nothing can be exported.
      return respVO;
    }

    // Requested tag library ids become the leading columns; a null list is treated as no tag
    // columns.
    List<String> tagLibIds = exportReqVO.getTagLibList();

    if(tagLibIds == null)
    {
      tagLibIds = List.of();
    }

    // 封装导出的关键列数据
    List<ColumnVO> keyColumnList = dynamicColumnConvert(QuestionnaireExcelVO.class);

    //查询问卷名称
    QuestionnaireLibDO questionLib = questionnaireLibMapper.selectById(exportReqVO.getQuesId());
    // The name is needed as the file name, so an unknown questionnaire ends the export with an
    // empty response.
    if(questionLib == null)
    {
      return respVO;
    }

    //保存导出问卷的名称
    respVO.setFileName(questionLib.getName());

    // The export depends on the session login; unlike the page methods it cannot take a user id
    // from the request.
    UserLoginInfoRespDTO loginUser = userService.getLoginUserAuth();
    if (loginUser==null||StringUtil.isEmpty(loginUser.getId())){
      return respVO;
    }

    // System admins may export any team; other users only their own teams.
    boolean adminUser = RoleTypeEnum.sys_admin.name().equals(loginUser.getRole());

    // Remains empty for an admin who picked no team or "-1"; that empty list is then passed as
    // teamIdList.
    List<String> teamIds = new ArrayList<>();

    // A concrete team (not empty and not "-1") must be one of a non-admin's teams, otherwise only
    // the file name is returned.
    if (!StringUtil.isEmpty(exportReqVO.getTeamId()) && !"-1".equals(exportReqVO.getTeamId()))
    {
      // 非管理员只能导出自己所属的团队
      if (!adminUser
              && (loginUser.getTeamIds() == null
                  || !loginUser.getTeamIds().contains(exportReqVO.getTeamId())))
      {
        return respVO;
      }
      // The chosen team becomes the only team filter.
      teamIds.add(exportReqVO.getTeamId());
    } else{
      // 用户负责的所有团队
      if (!adminUser) {
        // Without a team choice a non-admin exports all of their teams, and a non-admin without
        // teams gets nothing.
        if (loginUser.getTeamIds() != null && loginUser.getTeamIds().size() != 0){
          teamIds = loginUser.getTeamIds();
        } else {
          return respVO;
        }
      }
    }

    // Only status 1 (submitted) records of this questionnaire within teamIds are exported; this
    // list fixes the row order.
    List<QuestionnairePatientDO> quesPatients = questionnairePatientMapper.getQuestionnairePatientsByParams(
            QuestionnairePatientReqVO.builder()
                    .status("1")
                    .quesId(exportReqVO.getQuesId())
                    .teamIdList(teamIds)
                    .build());

    // Stay "" unless the ID-number or gender tag is requested; the row loop compares header names
    // with them to find the masking and gender columns.
    AtomicReference<String> idNumField = new AtomicReference<>("");
    AtomicReference<String> genderField = new AtomicReference<>("");
    // Key format is patientId::tagLibId and the value is the patient's tag value; it stays empty
    // when no tags are requested.
    Map<String, String> tagStatsData = Map.of();
    Map<String, TagLibDO> tagLibMap;
    // Assessment details and answers are keyed by questionnaire-patient record id, which matches
    // quesPatient.getId() in the loop below.
    Map<String, List<AssessmentDetailDTO>> assessmentData = assessmentRecordService.getAssessmentDetailMap(exportReqVO.getQuesId());
    Map<String, List<QuestionnaireResultInfoDO>> quesInfoData = questionnaireResultInfoService.getQuestionnaireResultInfoMap(exportReqVO.getQuesId());

    // Tag values are only loaded when tag columns were asked for, which saves two queries
    // otherwise.
    if(!tagLibIds.isEmpty())
    {
      // Tag lookups cover patients that appear in answer records for this questionnaire,
      // deduplicated, not the quesPatients list itself.
      List<String> quesPatientIds = quesInfoData.values()
              .stream()
              .flatMap(List::stream)
              .map(QuestionnaireResultInfoDO::getPatientId)
              .distinct()
              .toList();
      // Stats records are grouped by patient id; each group may hold several tag records.
      Map<String,List<TagOperateStatsRecordDO>> patientTags = tagOperateStatsRecordService.mapPatientIdByParams(
              TagOperateStatsRecordReqDTO.builder()
                      .tagLibIdList(tagLibIds)
                      .patientIdList(quesPatientIds)
                      .build());

      Map<String,Map<String,String>> quesPatientTags = new HashMap<>();
      for(var entry : patientTags.entrySet())
      {
        Map<String,String> tagRecords = new HashMap<>();
        for(var tag : entry.getValue())
        {
          // If a patient has several records for the same tag, the later one in the list wins.
          tagRecords.put(tag.getTagLibId(),tag.getTagLibRecordValue());
        }
        // Result per patient: tagLibId to value, ready to be flattened.
        quesPatientTags.put(entry.getKey(), tagRecords);
      }

      // 展开为 "患者id::标签id" -> 标签值
      tagStatsData = quesPatientTags.entrySet().stream().flatMap(
                      entry -> entry.getValue().entrySet().stream().map(entry2->
                              Map.entry(entry.getKey()+"::"+entry2.getKey(), entry2.getValue()))
              ).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (value1,value2) -> value1));
      // Names for the tag columns come from the tag library; every requested tag id must be
      // present in this map, since the header and row code read getName() on it directly.
      tagLibMap = tagLibService.mapInIds(tagLibIds);
    } else
    {
      // An immutable empty map is enough because no tag ids are iterated in this case.
      tagLibMap = Map.of();
    }

    // Header names follow the order of tagLibIds; while mapping, the ID-number and gender column
    // names are recorded for the row loop.
    List<String> tagRecordHead = tagLibIds.stream().map(tagLibId->{
      if(TagLibCodeEnum.ID_NUMBER.getCode().equals(tagLibId))
      {
        // Records the display name of the ID-number column so the row loop can mask that column.
        idNumField.set(tagLibMap.get(tagLibId).getName());
      }
      if (TagLibCodeEnum.GENDER_CODE.getCode().equals(tagLibId)){
        // Records the gender column name so an empty gender can be derived from the ID number.
        genderField.set(tagLibMap.get(tagLibId).getName());
      }
      return tagLibMap.get(tagLibId).getName();
    }).toList();

    // LinkedHashSets keep the first-seen order of assessment results and question texts across all
    // patients; the union becomes the dynamic headers.
    Set<String> assessHeaderSet = new LinkedHashSet<>();
    Set<String> quesInfoHeaderSet = new LinkedHashSet<>();
    // These four lists run parallel to quesPatients: index i in each one belongs to
    // quesPatients.get(i), and the second loop depends on that.
    List<Map<String,String>> assessRecordList = new ArrayList<>(quesPatients.size());
    List<Map<String,String>> quesInfoRecordList = new ArrayList<>(quesPatients.size());
    List<Map<String,String>> quesInfoSuppleRecordList = new ArrayList<>(quesPatients.size());
    List<Map<String,String>> tagRecordList = new ArrayList<>(quesPatients.size());
    for (var quesPatient : quesPatients){
      //拿到问卷详情id
      String quesPatientId = quesPatient.getId();
      //提取标签信息
      Map<String,String> tagRec = new HashMap<>();
      // Each row gets every requested tag, with "" when the patient lacks a value, so tag maps
      // always contain all tag columns.
      for (var tagId : tagLibIds){
        String patientTagId = quesPatient.getPatientId() + "::" + tagId;
        // Keys are tag display names, the same strings used in tagRecordHead.
        tagRec.put(tagLibMap.get(tagId).getName(),tagStatsData.getOrDefault(patientTagId,""));
      }
      tagRecordList.add(tagRec);

      //提取评估量表
      Map<String,String> assessRec = new LinkedHashMap<>();
      // A patient with no assessment still adds an empty map, keeping the parallel lists aligned.
      List<AssessmentDetailDTO> assessmentDetailDTOS = assessmentData.get(quesPatientId);
      if (!Common.isEmpty(assessmentDetailDTOS)){
        for (var assessment : assessmentDetailDTOS){
          // Assessment result text maps to its score; a repeated result text keeps the later
          // score.
          assessRec.put(assessment.getResult(),String.valueOf(assessment.getScore()));
        }
        // New result texts extend the shared assessment headers in first-seen order.
        assessHeaderSet.addAll(assessRec.keySet());
      }
      assessRecordList.add(assessRec);

      //提取问卷题目
      Map<String,String> quesInfoRec = new LinkedHashMap<>();
      // Supplements are kept apart from answers and are only recorded when non-empty.
      Map<String,String> quesInfoSuppleRec = new LinkedHashMap<>();
      List<QuestionnaireResultInfoDO> answers = quesInfoData.get(quesPatientId);
      if (!Common.isEmpty(answers)){
        for (var result : answers){
          // Keyed by question text; if a question appears twice, the last answer is kept.
          quesInfoRec.put(result.getQuestion(),result.getAnswer());
          if (StringUtil.isNotEmpty(result.getSupplement())){
            quesInfoSuppleRec.put(result.getQuestion(),result.getSupplement());
          }
        }
        // Question texts from every patient form the shared question headers.
        quesInfoHeaderSet.addAll(quesInfoRec.keySet());
      }
      quesInfoRecordList.add(quesInfoRec);
      quesInfoSuppleRecordList.add(quesInfoSuppleRec);
    }

    // Second pass: each row lists tag columns, the annotated key columns that are switched on, the
    // judgement result, assessment scores and answers, in the order used for the header below.
    List<List<Object>> excelDataList = new ArrayList<>(quesPatients.size());
    for (int i=0;i<quesPatients.size();i++)
    {
      QuestionnairePatientDO quesPatient = quesPatients.get(i);
      Map<String,String> patientWithTags = tagRecordList.get(i);
      Map<String,String> assessFields = assessRecordList.get(i);
      Map<String,String> answers = quesInfoRecordList.get(i);
      Map<String,String> supplements = quesInfoSuppleRecordList.get(i);
      List<Object> rowData = new ArrayList<>();
      // Tag columns come first in the row, in tagRecordHead order.
      for(String chead:tagRecordHead)
      {
        if(idNumField.get().equals(chead))
        {
          // 证件号脱敏
          String idNumVal = patientWithTags.get(chead);
          // IDs longer than 7 characters keep 3 leading and 4 trailing characters around four
          // asterisks, for example ABCDEFGHIJ becomes ABC****GHIJ; shorter or empty values pass
          // through unchanged.
          rowData.add(StringUtils.isEmpty(idNumVal)?idNumVal:idNumVal.length()>7?idNumVal.substring(0,3)+"****"+idNumVal.substring(idNumVal.length()-4):idNumVal);
        } else if (genderField.get().equals(chead) && StringUtils.isEmpty(patientWithTags.get(chead)) && patientWithTags.containsKey(idNumField.get())){
          // 性别为空时根据证件号推断
          String gender = patientWithTags.get(idNumField.get());
          // The gender is taken from the unmasked ID value held in the row map; masking only
          // affects what is written to the ID column.
          String genderStr = VerificationUtil.getGenderByIdCard(gender);
          if (StringUtils.isNotEmpty(genderStr)){
            rowData.add(genderStr);
          } else {
            rowData.add("");
          }
        } else {
          // Other tag columns fall back to "" when the value is missing.
          rowData.add(patientWithTags.getOrDefault(chead,""));
        }
      }

      //准备患者基本信息
      for(ColumnVO ckey:keyColumnList)
      {
        // The send date, submit date and team columns are skipped unless their export flag is
        // exactly TRUE; a null flag counts as off. The header loop repeats this test, and both
        // must stay in step.
        if(("发送问卷日期".equals(ckey.getColumnName()) && !Boolean.TRUE.equals(exportReqVO.getIsExportSendTime()))
                || ("提交问卷日期".equals(ckey.getColumnName()) && !Boolean.TRUE.equals(exportReqVO.getIsExportSubmitTime()))
                || ("所属团队".equals(ckey.getColumnName()) && !Boolean.TRUE.equals(exportReqVO.getIsExportTeam())))
        {
          continue;
        }
        if("所属团队".equals(ckey.getColumnName()))
        {
          // The team column repeats the request's team name on every row rather than the record's
          // own team.
          rowData.add(exportReqVO.getTeamName());
        }else
        {
          // getPatientFieldValue only knows sendTime and submitTime, so any other annotated field
          // exports as "".
          Object value = getPatientFieldValue(quesPatient,ckey.getFieldName());
          rowData.add(value);
        }
      }

      //判定结果
      rowData.add(quesPatient.getResult() == null?"":quesPatient.getResult());

      // Every row gets a cell for each assessment header, with "" where this patient has no such
      // result, keeping columns aligned.
      for(String chead:assessHeaderSet)
      {
        rowData.add(assessFields.getOrDefault(chead,""));
      }

      for(String ckey:quesInfoHeaderSet)
      {
        String ans = answers.get(ckey);
        String supple = supplements.get(ckey);
        // An answer with a supplement is written as answer(supplement), for example A and note
        // give A(note); otherwise the answer or "" is used.
        String finalResult = supple != null ? ans + "(" + supple + ")" : (ans != null ? ans : "");
        rowData.add(finalResult);
      }

      // Row width equals the header count because both follow the same column order and the same
      // skip rules.
      excelDataList.add(rowData);
    }

    //Excel标头封装
    List<List<String>> head = new ArrayList<>();
    // Each header is a one-element list; the order must match the row assembly above.
    tagRecordHead.forEach(item -> head.add(List.of(item)));
    for(ColumnVO ckey:keyColumnList)
    {
      // Same skip rule as the row loop; if only one of the two changes, headers and cells shift
      // out of line.
      if(("发送问卷日期".equals(ckey.getColumnName()) && !Boolean.TRUE.equals(exportReqVO.getIsExportSendTime()))
              || ("提交问卷日期".equals(ckey.getColumnName()) && !Boolean.TRUE.equals(exportReqVO.getIsExportSubmitTime()))
              || ("所属团队".equals(ckey.getColumnName()) && !Boolean.TRUE.equals(exportReqVO.getIsExportTeam())))
      {
        continue;
      }
      head.add(List.of(ckey.getColumnName()));
    }
    // Fixed column for the questionnaire-patient result, written with "" when null.
    head.add(List.of("判定结果"));
    assessHeaderSet.forEach(item -> head.add(List.of(item)));
    quesInfoHeaderSet.forEach(item -> head.add(List.of(item)));
    //封装结果
    respVO.setExcelHeadList(head);
    respVO.setExcelDataList(excelDataList);
    return respVO;
  }

  /**
   * Resolves a key column by field name; only sendTime and submitTime are mapped, and any other
   * name returns "".
   */
  private static Object getPatientFieldValue(QuestionnairePatientDO quesPatient, String fieldName) {
    if ("sendTime".equals(fieldName)){
      return quesPatient.getSendTime();
    } else if ("submitTime".equals(fieldName)){
      return quesPatient.getSubmitTime();
    } else {
      return "";
    }
  }

  /**
   * 保存患者问卷信息
   *
   * @param paramVO 患者问卷参数值对象，包含患者和发送者信息
   */
  @Override
  public void savePatients(QuestionnairePatientParamVO paramVO) {
    //检查参数
    if(paramVO.getAttachmentIds() == null || paramVO.getAttachmentIds().size() == 0){
      // Without questionnaire ids there is nothing to send.
      return;
    }
    // Without any sender groups there are no recipients.
    if(paramVO.getPatientSenderVOList() == null || paramVO.getPatientSenderVOList().size() == 0){
      return;
    }
    //拿到对应的问卷数据
    List<QuestionnaireLibDO> questionnaireLibs = listByIds(paramVO.getAttachmentIds());
    // Attachment ids that do not exist are dropped; when none exist, nothing is saved.
    if(questionnaireLibs == null || questionnaireLibs.size() == 0){
      return;
    }
    //拿到问卷id
    paramVO.setQuesIds(questionnaireLibs.stream().map(o->{
      // quesIds is replaced by the ids actually found, so saveBatchPatients only sees existing
      // questionnaires.
      return o.getId();
    }).toList());


    //数据填充
    Set<String> patientsId = new HashSet<>();
    // An explicit Iterator is used so that empty sender groups can be removed while the list is
    // walked.
    Iterator<QuestionnairePatientParamVO.PatientSenderVO> iterator = paramVO.getPatientSenderVOList().iterator();
    while(iterator.hasNext())
    {
      QuestionnairePatientParamVO.PatientSenderVO sender = iterator.next();
      // Patient objects take priority over patient ids. Duplicates by id are collapsed to the
      // first of each group, and the grouping does not keep the original order.
      if(sender.getPatientDOS() != null && !sender.getPatientDOS().isEmpty())
      {
        //去除重复数据
        sender.setPatientDOS(sender.getPatientDOS()
                                .stream()
                                .collect(
                                        Collectors.groupingBy(PatientsDO::getId))
                                .values()
                                .stream()
                                .map(list->list.get(0))
                                .toList());
      } else if (sender.getPatientIds() != null && !sender.getPatientIds().isEmpty())
      {
        // Groups that carry only ids are collected for one batch lookup below; groups with neither
        // objects nor ids are removed.
        patientsId.addAll(sender.getPatientIds());
      } else
      {
        //空数据直接删除
        iterator.remove();
      }
    }
    //补充数据
    Map<String,PatientsDO> patientsMap;
    if(patientsId.size() > 0)
    {
      // One listByIds call resolves all id-only groups; ids are unique, so toMap cannot hit a
      // duplicate key.
      patientsMap = patientsService.listByIds(patientsId)
                                   .stream()
                                   .collect(Collectors.toMap(PatientsDO::getId, o -> o));
    }else
    {
      patientsMap = new HashMap<>();
    }

    Set<String> allPatientIds = new HashSet<>();
    Set<String> allSenderIds = new HashSet<>();
    // Second pass: collect every sender and patient id, and turn id-only groups into PatientsDO
    // lists from patientsMap.
    paramVO.getPatientSenderVOList().stream().forEach(patientSender->{
      allSenderIds.add(patientSender.getSender());
      if(patientSender.getPatientDOS() != null && patientSender.getPatientDOS().size() != 0)
      {
        //都有以患者对象为准
        allPatientIds.addAll(patientSender.getPatientDOS().stream().map(PatientsDO::getId).collect(Collectors.toSet()));
      }else if(patientSender.getPatientIds() != null && patientSender.getPatientIds().size() > 0)
      {
        // Each id is replaced by its loaded PatientsDO, keeping the order of patientIds.
        patientSender.setPatientDOS(patientSender.getPatientIds().stream().map(o->{
                            return patientsMap.get(o);
                }).toList());
        allPatientIds.addAll(patientSender.getPatientIds());
      }

    });

    // The sets remove duplicates across groups, so a patient listed by two senders appears once in
    // allPatientIds.
    paramVO.setAllPatientIds(allPatientIds.stream().toList());
    paramVO.setAllSenderIds(allSenderIds.stream().toList());
    // All derived fields (quesIds, filtered sender groups, allPatientIds, allSenderIds) must be
    // set before this call, which does the actual save.
    quesPatientService.saveBatchPatients(paramVO);
  }

  @Override
  public Map<String, List<ToDoListRespDTO>> mapRecordInPatientIds(List<String> patientIds,HospitalUserDO userDO) {
    Map<String, List<ToDoListRespDTO>> map = new HashMap<>();
    // An empty or null patient list returns an empty mutable map without querying.
    if(patientIds == null || patientIds.size() == 0)
    {
      return map;
    }
    // Loads questionnaire-patient records for the given patients; when a user is given, only
    // records that user sent are loaded.
    QuestionnairePatientReqVO param = QuestionnairePatientReqVO.builder()
                  .patientIds(patientIds)
                  .build();

    // A null user means no sender filter, so every sender's records are included.
    param.setSenderId(userDO == null?null:userDO.getId());

    List<QuestionnairePatientDO> quesPatients = quesPatientService.listByParam(param);

    // Returning the fresh map keeps the return type the same when there is no data.
    if(quesPatients == null || quesPatients.isEmpty())
    {
      return map;
    }

    // The user's hospital scopes the questionnaire, organisation and sender lookups; without one,
    // null is passed to each.
    String hospId = userDO != null && !StringUtils.isEmpty(userDO.getHospId()) ? userDO.getHospId() : null;

    List<String> quesIds = new ArrayList<>();
    List<String> senderIds = new ArrayList<>();
    //拿到问卷id
    for(QuestionnairePatientDO quesPatient : quesPatients)
    {
      // List.contains keeps first-seen order while deduplicating; it is linear per check but the
      // lists stay as small as the distinct ids.
      if(StringUtil.isNotEmpty(quesPatient.getQuesId()) && !quesIds.contains(quesPatient.getQuesId()))
      {
        quesIds.add(quesPatient.getQuesId());
      }

      if(StringUtil.isNotEmpty(quesPatient.getSender()) && !senderIds.contains(quesPatient.getSender()))
      {
        senderIds.add(quesPatient.getSender());
      }
    }

    //拿到问卷数据
    List<QuestionnaireLibDO> quesList = questionnaireLibMapper.listByParams(QuestionnairePageParamVO.builder()
                  .hospId(hospId)
                  .ids(quesIds)
                  .build());
    // Questionnaires outside the hospital scope are missing from quesMap and their records are
    // skipped below.
    Map<String,QuestionnaireLibDO> quesMap = quesList.stream().collect(Collectors.toMap(QuestionnaireLibDO::getId,o->o));

    //域名
    HospitalOrgDO org = orgService.getHospitalOrgById(hospId);


    Map<String, HospitalUserDO> userMap;
    //拿到发送者信息
    if(!senderIds.isEmpty()){
      // Sender names are only looked up when there are sender ids; otherwise an empty map avoids a
      // call with an empty list.
      userMap = userService.mapInIDsAndHospId(senderIds,hospId);
    }else{
      userMap = new HashMap<>();
    }

    quesPatients.forEach(quesPatient->{
      // Records whose questionnaire was not found in scope produce no to-do entry.
      if(!quesMap.containsKey(quesPatient.getQuesId()))
      {
        return;
      }
      ToDoListRespDTO quesTodo = new ToDoListRespDTO();
      // eventId, id and recordId all carry the questionnaire-patient record id.
      quesTodo.setEventId(quesPatient.getId());
      quesTodo.setId(quesPatient.getId());
      quesTodo.setPatientId(quesPatient.getPatientId());
      quesTodo.setPatientName(quesPatient.getPatientName());
      quesTodo.setEventContent(quesMap.get(quesPatient.getQuesId()).getName());
      quesTodo.setUserId(quesPatient.getSender());
      // Marks the entry as a questionnaire event among the to-do types.
      quesTodo.setType(EventTypeEnum.QUES.name());
      quesTodo.setStatus(quesPatient.getStatus());
      quesTodo.setTime(quesPatient.getSendTime());
      quesTodo.setMaterialType(quesMap.get(quesPatient.getQuesId()).getType().name());
      quesTodo.setRecordId(quesPatient.getId());
      // The event link opens the questionnaire detail page for this record, on the hospital's
      // domain; without a domain it stays unset.
      if(org != null && org.getOrgDomain() != null){
        quesTodo.setEventUrl("https://"+org.getOrgDomain()
                      +"/pages/material/Questionnaire/detail?quesPatientId="+quesPatient.getId());
      }
      // Entries are grouped per patient, and a list is created on the first entry for that
      // patient.
      if(!map.containsKey(quesPatient.getPatientId()))
      {
        map.put(quesPatient.getPatientId(),new ArrayList<>());
      }
      quesTodo.setUserId(quesPatient.getSender());
      // The sender's name is filled only when the sender resolved within the hospital.
      if(userMap.containsKey(quesPatient.getSender()))
      {
        quesTodo.setUserName(userMap.get(quesPatient.getSender()).getName());
      }
      map.get(quesPatient.getPatientId()).add(quesTodo);

    });

    return map;
  }

  /**
   * Thin pass-through to the mapper, used by the statistics methods and getSimpleQuestionList.
   */
  @Override
  public List<QuestionnaireLibDO> listByParams(QuestionnairePageParamVO paramVO) {
    return questionnaireLibMapper.listByParams(paramVO);
  }

  /**
   * Recomputes one day's statistics per enabled questionnaire and team, updating that day's latest
   * record or inserting a new one; all writes commit or roll back together.
   */
  @Transactional(rollbackFor = Exception.class)
  @Override
  public void statsQuestionDataByParams(QuestionnaireStatsReqDTO reqDTO) {
    // Both a single id and an id list may narrow the enabled questionnaires.
    List<QuestionnaireLibDO> quesList = listByParams(QuestionnairePageParamVO.builder()
                   .ids(reqDTO.getQuesIds())
                   .id(reqDTO.getQuesId())
                   .status(StatusEnum.ENABLE.getStatus())
                   .build());
    List<String> quesIds = quesList.stream().map(QuestionnaireLibDO::getId).toList();
    List<TeamDO> teams;
    // No team or "-1" passes null to listByTeamIds, the same call syncQuestionStats makes for its
    // all-team sync; otherwise only the given team is processed.
    if(StringUtils.isEmpty(reqDTO.getTeamId()) || "-1".equals(reqDTO.getTeamId()))
    {
      teams = teamService.listByTeamIds(null);
    }else {
      teams = teamService.listByTeamIds(List.of(reqDTO.getTeamId()));
    }

    //拿到对应问卷发送的患者数据
    QuestionnairePatientReqVO param = QuestionnairePatientReqVO.builder()
                   .isAll(true)
                   .quesIdList(quesIds)
                   .build();
    LocalDateTime startTime;
    LocalDateTime endTime;
    //指定时间
    if(StringUtils.isNotEmpty(reqDTO.getStatsTime()))
    {
      // statsTime is read as yyyy-MM-dd, and the window runs from that date's start to 23:59:59 of
      // the same date.
      startTime = DateUtils.parseDate(reqDTO.getStatsTime(),"yyyy-MM-dd");
      endTime = DateUtils.of(DateUtils.buildTime(startTime.getYear(), 
                                          startTime.getMonthValue(),
                                          startTime.getDayOfMonth(),
                                          23,59,59));
    }else
    {
      //默认是今天
      startTime = LocalDateTime.now()
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0);

      endTime = LocalDateTime.now()
                  .withHour(23)
                  .withMinute(59)
                  .withSecond(59);
    }

    // First query: records whose send time falls in the window, grouped by questionnaire.
    param.setSendStartTime(startTime);
    param.setSendEndTime(endTime);

    Map<String,List<QuestionnairePatientDO>> sendData = quesPatientService.listByParam(param)
                  .stream()
                  .collect(
                    Collectors.groupingBy(QuestionnairePatientDO::getQuesId));
    // The same param is reused, so the send window must be cleared here; otherwise the submit
    // query would also require the record to be sent on that day.
    param.setSendStartTime(null);
    param.setSendEndTime(null);
    // Second query: submitted (status 1) records whose submit time falls in the window, whenever
    // they were sent.
    param.setStatus("1");
    param.setSubmitStartTime(startTime);
    param.setSubmitEndTime(endTime);

    List<QuestionnairePatientDO> patients = quesPatientService.listByParam(param);

    Map<String,List<QuestionnairePatientDO>> quesRecoveryData = new HashMap<>();
    List<String> quesPatientIds = new ArrayList<>();

    // Reclaimed records are grouped by questionnaire and their ids are gathered to fetch their
    // answers.
    patients.stream().forEach(patient->{
      if(!(quesRecoveryData.containsKey(patient.getQuesId())))
      {
        quesRecoveryData.put(patient.getQuesId(),new ArrayList<>());
      }
      quesRecoveryData.get(patient.getQuesId()).add(patient);
      // These record ids limit the answer query to the day's submissions.
      quesPatientIds.add(patient.getId());

    });

    //拿到问卷结果信息
    Map<String,List<QuestionnaireResultInfoDO>> results = questionnaireResultInfoService.listByParam(QuesResultInfoParamVO.builder()
                  .quesIdList(quesIds)
                  .answerNotNull(true)
                  .quesPatientIdList(quesPatientIds)
                  .build()).stream().collect(Collectors.groupingBy(QuestionnaireResultInfoDO::getQuesPatientId));

    // Existing stats in the window for the processed teams, grouped by questionnaire; these are
    // the candidates for update.
    Map<String, List<QuestionnaireStatsRecordDO>> oldStats = statsRecordService.listByParams(QuestionnaireStatsParamVO
                    .builder()
                    .teamIdList(teams.stream().map(TeamDO::getId).toList())
                    .statsStartTime(startTime)
                    .statsEndTime(endTime)
                    .build())
                   .stream()
                   .collect(Collectors.groupingBy(QuestionnaireStatsRecordDO::getQuesId));

    //数据更新
    List<QuestionnaireStatsRecordDO> updateList = new ArrayList<>();
    List<QuestionnaireStatsRecordDO> newList = new ArrayList<>();
    for(QuestionnaireLibDO quesLib:quesList)
    {
      // Per team only the newest record of the day is kept, so a rerun on the same day updates it
      // instead of adding another.
      Map<String,QuestionnaireStatsRecordDO> existedTeamStats = new HashMap<>();
      if(oldStats.containsKey(quesLib.getId()))
      {
        existedTeamStats = oldStats.get(quesLib.getId())
         .stream()
         .collect(
                 //先按团队分组
                 Collectors.groupingBy(QuestionnaireStatsRecordDO::getTeamId))
         .values()
         .stream()
         .map(recList-> {
           //再按时间倒序取最新一条
           List<QuestionnaireStatsRecordDO> sortedRecords = recList.stream()
                         .sorted(Comparator.comparing(QuestionnaireStatsRecordDO::getStatsTime).reversed())
                         .toList();
           // Records sorted newest first, so element 0 is the latest of that team's group.
           return sortedRecords.get(0);
         }
          )
         .collect(Collectors.toMap(QuestionnaireStatsRecordDO::getTeamId,o->o));
      }

      // A questionnaire with no sends or submissions that day still loops over every team, but
      // nothing is written because all counts stay zero.
      List<QuestionnairePatientDO> sendDayData = new ArrayList<>();
      if(sendData.containsKey(quesLib.getId()))
      {
        sendDayData = sendData.get(quesLib.getId());
      }

      List<QuestionnairePatientDO> reclaimDayData = new ArrayList<>();
      //更新发送问卷和回收问卷
      if(quesRecoveryData.containsKey(quesLib.getId()))
      {
        reclaimDayData = quesRecoveryData.get(quesLib.getId());
      }
      // Every team gets a count for this questionnaire, even teams with no records.
      for(TeamDO team : teams)
      {
        Integer sendNum = 0;
        Integer reclaimNum = 0;//当前回收数量
        QuestionnaireStatsRecordDO result = null;

        // Sends and submissions are attributed by the team stored on the questionnaire-patient
        // record.
        List<QuestionnairePatientDO> quesPatientsForTeams = sendDayData
          .stream()
          .filter(quesPatient->{
            return team.getId().equals(quesPatient.getTeamId());
          })
          .toList();
        List<QuestionnairePatientDO> quesPatientsForTeamsThisDay = reclaimDayData
          .stream()
          .filter(quesPatient->{
            return team.getId().equals(quesPatient.getTeamId());
          })
          .toList();

        // sendNum stays 0 when the team sent nothing that day.
        if(quesPatientsForTeams != null && quesPatientsForTeams.size() > 0)
        {
          sendNum = quesPatientsForTeams.size();
        }
        if(quesPatientsForTeamsThisDay != null && quesPatientsForTeamsThisDay.size() > 0)
        {
          // Answers of the team's submissions are gathered so getScoreRate scores them together.
          reclaimNum = quesPatientsForTeamsThisDay.size();
          List<QuestionnaireResultInfoDO> resultInfos = new ArrayList<>();
          quesPatientsForTeamsThisDay.stream().forEach(quesPatient->{
            if(results.containsKey(quesPatient.getId()))
            {
              resultInfos.addAll(results.get(quesPatient.getId()));
            }
          });
          // Gives the summed answer score and the summed maximum score for these answers.
          result = getScoreRate(quesLib,resultInfos);
        }

        QuestionnaireStatsRecordDO todayRecord;
        // Reusing the latest record of the day makes the job safe to repeat within a day.
        if(existedTeamStats.containsKey(team.getId()))
        {
          todayRecord = existedTeamStats.get(team.getId());
        }else
        {
          todayRecord = new QuestionnaireStatsRecordDO();
        }
        todayRecord.setSendNum(sendNum);
        todayRecord.setTeamId(team.getId());
        todayRecord.setReclaimNum(reclaimNum);
        // When nothing was reclaimed the score fields are not touched: a reused record keeps its
        // earlier scores and a new record leaves them unset.
        if(result != null)
        {
          todayRecord.setTotalScore(result.getTotalScore());
          todayRecord.setScore(result.getScore());

        }
        todayRecord.setQuesId(quesLib.getId());
        todayRecord.setSourceType(quesLib.getType());
        // statsTime takes the window's date with the current time of day, for example a run at
        // 10:15 for a chosen day stores that day at 10:15.
        todayRecord.setStatsTime(LocalDateTime.now()
                  .withYear(startTime.getYear())
                  .withMonth(startTime.getMonthValue())
                  .withDayOfMonth(startTime.getDayOfMonth()));

        // Only records with a positive send, reclaim or withdraw count are saved. withdrawNum is
        // not computed here, so it only counts when a reused record carries it.
        if((todayRecord.getSendNum() != null && todayRecord.getSendNum() > 0) || (todayRecord.getReclaimNum() != null && todayRecord.getReclaimNum() > 0) || (todayRecord.getWithdrawNum() != null
                                                                                                                  && todayRecord.getWithdrawNum() > 0))
        {
          // A record without id is new and gets a UUID; a reused record keeps its id and gets a
          // new update time.
          if(StringUtils.isEmpty(todayRecord.getId()))
          {
            todayRecord.setId(IdUtil.fastSimpleUUID());
            newList.add(todayRecord);
          }else
          {
            todayRecord.setUpdateTime(LocalDateTime.now());
            updateList.add(todayRecord);
          }
        }
      }
    }

    // Updates and inserts are each sent in one batch after all questionnaires and teams are
    // processed.
    if(updateList.size() > 0)
    {
      statsRecordService.updateBatchById(updateList);
    }

    if(newList.size() > 0)
    {
      statsRecordService.saveBatch(newList);
    }

  }

  /**
   * Adds per-questionnaire increments to the stored send counts, for example stored 5 and
   * increment 3 give 8.
   */
  @Override
  public void updateSendNumByIds(Map<String, Integer> quesSendNumMap) {
     // An empty map returns before querying.
     if(quesSendNumMap.size() == 0){
       return;
     }
     // Ids missing from the table are ignored.
     List<QuestionnaireLibDO> quesList = listByIds(quesSendNumMap.keySet());
     if(quesList.size()  == 0){
       return;
     }

     quesList.stream().forEach(qd->{
       if(quesSendNumMap.containsKey(qd.getId())){
         // Every loaded questionnaire has its key in the map, and its stored sendNum must be
         // non-null because it is unboxed for the addition.
         qd.setSendNum(qd.getSendNum()+quesSendNumMap.get(qd.getId()));
         qd.setUpdateTime(LocalDateTime.now());
       }
     });
     // Every loaded questionnaire is written back, with its new count and update time.
     updateBatchById(quesList);

  }

  /**
   * Rebuilds daily statistics over all time for one or all enabled questionnaires, then resets
   * each questionnaire's total send and reclaim counts from the same data.
   */
  @Transactional(rollbackFor = Exception.class)
  @Override
  public void syncQuestionStats(String quesId) {

    List<QuestionnaireLibDO> quesList;
    // An empty quesId selects every enabled questionnaire.
    if(StringUtils.isEmpty(quesId))
    {
      quesList = listByParams(QuestionnairePageParamVO.builder()
                  .status(StatusEnum.ENABLE.getStatus())
                  .build());
    } else
    {
      quesList = listByParams(QuestionnairePageParamVO.builder()
                   .status(StatusEnum.ENABLE.getStatus())
                   .id(quesId)
                   .build());
    }
    List<String> quesIds = quesList.stream().map(QuestionnaireLibDO::getId).toList();
    List<TeamDO> teams;

    //由于是同步全部数据，不需要关注用户所在的团队边界问题
    teams = teamService.listByTeamIds(null);
    // Team ids limit the existing stats loaded for reuse.
    List<String> teamIds = teams.stream().map(TeamDO::getId).toList();

    //拿到对应问卷发送的患者数据
    QuestionnairePatientReqVO param = QuestionnairePatientReqVO.builder()
                   .isAll(true)
                   .quesIdList(quesIds)
                   .build();


    // isAll without a time window loads every questionnaire-patient record of these
    // questionnaires, regardless of date.
    Map<String,List<QuestionnairePatientDO>> sendData = quesPatientService.listByParam(param)
                  .stream()
                  .collect(
                          Collectors.groupingBy(QuestionnairePatientDO::getQuesId));

    //拿到问卷结果信息
    Map<String,List<QuestionnaireResultInfoDO>> results = questionnaireResultInfoService.listByParam(QuesResultInfoParamVO.builder()
                  .quesIdList(quesIds)
                  .answerNotNull(true)
                  .build()).stream().collect(Collectors.groupingBy(QuestionnaireResultInfoDO::getQuesPatientId));

    // All existing stats of these teams, over all time, grouped by questionnaire, so per-day
    // records can be matched for reuse.
    Map<String, List<QuestionnaireStatsRecordDO>> oldStats = statsRecordService.listByParams(QuestionnaireStatsParamVO
                            .builder()
                            .teamIdList(teamIds)
                            .build())
                   .stream()
                   .collect(Collectors.groupingBy(QuestionnaireStatsRecordDO::getQuesId));

    //数据更新
    List<Supplier<String>> tasks = new ArrayList<>();
    // One task per questionnaire is prepared; the maps loaded above are only read inside the
    // tasks.
    for(QuestionnaireLibDO quesLib:quesList)
    {
      // A questionnaire that was never sent is skipped: neither its stats nor its totals change.
      if(!sendData.containsKey(quesLib.getId())) //单问卷没有发送记录直接略过
      {
        continue;
      }
       // The task fills the day buckets, writes stats per day and team, and then stores the totals
       // on quesLib.
       tasks.add(()->{
         Integer sendNum = 0;
         Integer reclaimNum = 0;//当前回收数量

         //按天归集发送数据和回收数据
         List<QuestionnairePatientDO> quesPatients = sendData.get(quesLib.getId());

         // Days are keyed by the timestamp with hour, minute and second set to zero, so records of
         // one day share a bucket.
         Map<LocalDateTime,List<QuestionnairePatientDO>> sendDayData = new HashMap<>();
         Map<LocalDateTime,List<QuestionnairePatientDO>> reclaimDayData = new HashMap<>();

         // Existing stats of this questionnaire grouped by team, searched per day below.
         Map<String, List<QuestionnaireStatsRecordDO>> existedStats = new HashMap<>();
         if(oldStats != null && oldStats.containsKey(quesLib.getId()))
         {
           List<QuestionnaireStatsRecordDO> existedRecord = oldStats.get(quesLib.getId());

           existedStats = existedRecord.stream()
                          .collect(
                                  Collectors.groupingBy(QuestionnaireStatsRecordDO::getTeamId));
         }

         // A record counts as sent when it has a send time, and as reclaimed when its status is 1
         // and it has a submit time. For example, sent on day one and submitted on day three, it
         // lands in day one's send bucket and day three's reclaim bucket.
         for(QuestionnairePatientDO quesPatient : quesPatients)
         {
           if (quesPatient.getSendTime() != null)
           {
             sendNum++;
             LocalDateTime initTime = quesPatient.getSendTime().withHour(0).withMinute(0).withSecond(0);
             if(!sendDayData.containsKey(initTime))
             {
               sendDayData.put(initTime,new ArrayList<>());
             }
             sendDayData.get(initTime).add(quesPatient);
           }
           if ("1".equals(quesPatient.getStatus()) && quesPatient.getSubmitTime() != null)
           {
             reclaimNum++;
             LocalDateTime initTime = quesPatient.getSubmitTime().withHour(0).withMinute(0).withSecond(0);
             if(!reclaimDayData.containsKey(initTime))
             {
               reclaimDayData.put(initTime,new ArrayList<>());
             }
             reclaimDayData.get(initTime).add(quesPatient);
           }
         }

         // Each send day is processed and flushed on its own, with new update and insert lists per
         // day.
         for(LocalDateTime time:sendDayData.keySet())
         {
           List<QuestionnaireStatsRecordDO> updateList = new ArrayList<>();
           List<QuestionnaireStatsRecordDO> newList = new ArrayList<>();
           List<QuestionnairePatientDO> sendDayList = sendDayData.get(time);
           List<QuestionnairePatientDO> reclaimDayList = new ArrayList<>();
           // Submissions on the same day are combined into that day's record.
           if(reclaimDayData.containsKey(time))
           {
             reclaimDayList = reclaimDayData.get(time);
           }
           //遍历所有团队
           for(TeamDO team : teams)
           {
             Integer sendNumThisDay = 0;
             Integer reclaimNumThisDay = 0;//当前回收数量
             QuestionnaireStatsRecordDO result = null;

             List<QuestionnairePatientDO> sendDayPatients = sendDayList
                     .stream()
                     .filter(quesPatient->{
                       return team.getId().equals(quesPatient.getTeamId());
                     })
                     .toList();
             List<QuestionnairePatientDO> reclaimDayPatients = new ArrayList<>();

             // Days without submissions keep an empty reclaim list, and the team's reclaim count
             // stays 0.
             if(reclaimDayList != null && reclaimDayList.size() > 0)
             {
               reclaimDayPatients = reclaimDayList.stream()
                       .filter(quesPatient->{
                         return team.getId().equals(quesPatient.getTeamId());
                       })
                       .toList();
             }


             if(sendDayPatients != null && sendDayPatients.size() > 0)
             {
               sendNumThisDay = sendDayPatients.size();
             }
             if(reclaimDayPatients != null && reclaimDayPatients.size() > 0)
             {
               reclaimNumThisDay = reclaimDayPatients.size();
               List<QuestionnaireResultInfoDO> resultInfos = new ArrayList<>();
               reclaimDayPatients.stream().forEach(quesPatient->{
                 if(results.containsKey(quesPatient.getId()))
                 {
                   resultInfos.addAll(results.get(quesPatient.getId()));
                 }
               });

               // Scores only the answers of this team's submissions on this day.
               result = getScoreRate(quesLib,resultInfos);
             }

             QuestionnaireStatsRecordDO todayRecord;
             // The newest stats record of this team on the same day is reused, so a repeated sync
             // updates rather than duplicates.
             if(existedStats.containsKey(team.getId()))
             {
               //取同一天最新的一条统计记录
               List<QuestionnaireStatsRecordDO> sameDayRecords = existedStats.get(team.getId())
                       .stream()
                       .filter(record -> record.getStatsTime().withHour(0).withMinute(0).withSecond(0).equals(time))
                       .sorted(Comparator.comparing(QuestionnaireStatsRecordDO::getStatsTime).reversed())
                       .toList();

               if(sameDayRecords.size() > 0)
               {
                 // The sort puts the newest statsTime first.
                 todayRecord = sameDayRecords.get(0);
               }
               else{
                 todayRecord = new QuestionnaireStatsRecordDO();
               }
             }else
             {
               todayRecord = new QuestionnaireStatsRecordDO();
             }
             todayRecord.setSendNum(sendNumThisDay);
             todayRecord.setTeamId(team.getId());
             todayRecord.setReclaimNum(reclaimNumThisDay);
             if(result != null)
             {
               todayRecord.setTotalScore(result.getTotalScore());
               todayRecord.setScore(result.getScore());

             }

             todayRecord.setQuesId(quesLib.getId());
             todayRecord.setSourceType(quesLib.getType());

             // statsTime is the bucket's date with the current time of day.
             todayRecord.setStatsTime(LocalDateTime.now()
                     .withYear(time.getYear())
                     .withMonth(time.getMonthValue())
                     .withDayOfMonth(time.getDayOfMonth()));


             // A record without id is new and gets a UUID; a reused one gets a new update time.
             if(StringUtils.isEmpty(todayRecord.getId()))
             {
               todayRecord.setId(IdUtil.fastSimpleUUID());
               newList.add(todayRecord);
             }else
             {
               todayRecord.setUpdateTime(LocalDateTime.now());
               updateList.add(todayRecord);
             }

           }
           // Each day's inserts and updates are written before the next day starts; this day is
           // then taken out of reclaimDayData.
           if(newList.size() > 0)
           {
             statsRecordService.saveBatch(newList);
           }
           if(updateList.size() > 0)
           {
             statsRecordService.updateBatchById(updateList);
           }
           //已处理的日期移除，剩下的为只有回收没有发送的日期
           reclaimDayData.remove(time);
         }
         // What remains in reclaimDayData are days with submissions but no sends; they get records
         // with sendNum 0.
         if(reclaimDayData != null && reclaimDayData.size() > 0)
         {
           List<QuestionnaireStatsRecordDO> updateList = new ArrayList<>();
           List<QuestionnaireStatsRecordDO> newList = new ArrayList<>();
           //处理只有回收没有发送的日期
           for(LocalDateTime time : reclaimDayData.keySet())
           {
             List<QuestionnairePatientDO> thisDays = reclaimDayData.get(time);

             for(TeamDO team : teams)
             {
               Integer sendNumThisDay = 0;
               Integer reclaimNumThisDay = 0;//当前回收数量
               QuestionnaireStatsRecordDO result = null;
               List<QuestionnairePatientDO> thisDayForTeams = new ArrayList<>();
               // Only this team's submissions on this day are counted and scored.
               if(thisDays != null && thisDays.size() > 0)
               {
                 thisDayForTeams = thisDays
                         .stream()
                         .filter(quesPatient->{
                           return team.getId().equals(quesPatient.getTeamId());
                         })
                         .toList();
               }

               if(thisDayForTeams != null && thisDayForTeams.size() > 0)
               {
                 reclaimNumThisDay = thisDayForTeams.size();
                 List<QuestionnaireResultInfoDO> resultInfosThisDay = new ArrayList<>();
                 thisDayForTeams.stream().forEach(quesPatient->{
                   if(results.containsKey(quesPatient.getId()))
                   {
                     resultInfosThisDay.addAll(results.get(quesPatient.getId()));
                   }
                 });

                 // Same scoring as the send-day pass, limited to the day's reclaimed answers.
                 result = getScoreRate(quesLib,resultInfosThisDay);
               }

               QuestionnaireStatsRecordDO todayRecord;
               // Same-day reuse works as in the send-day pass, so reruns stay idempotent for these
               // days too.
               if(existedStats.containsKey(team.getId()))
               {
                 //取同一天最新的一条统计记录
                 List<QuestionnaireStatsRecordDO> sameDayRecords = existedStats.get(team.getId())
                         .stream()
                         .filter(record -> record.getStatsTime().withHour(0).withMinute(0).withSecond(0).equals(time))
                         .sorted(Comparator.comparing(QuestionnaireStatsRecordDO::getStatsTime).reversed())
                         .toList();

                 if(sameDayRecords.size() > 0)
                 {
                   todayRecord = sameDayRecords.get(0);
                 }
                 else{
                   todayRecord = new QuestionnaireStatsRecordDO();
                 }

               }else
               {
                 todayRecord = new QuestionnaireStatsRecordDO();
               }
               todayRecord.setSendNum(sendNumThisDay);
               todayRecord.setTeamId(team.getId());
               todayRecord.setReclaimNum(reclaimNumThisDay);
               if(result != null)
               {
                 todayRecord.setTotalScore(result.getTotalScore());
                 todayRecord.setScore(result.getScore());

               }

               todayRecord.setQuesId(quesLib.getId());
               todayRecord.setSourceType(quesLib.getType());

               // As above, the date comes from the bucket and the time of day from now.
               todayRecord.setStatsTime(LocalDateTime.now()
                       .withYear(time.getYear())
                       .withMonth(time.getMonthValue())
                       .withDayOfMonth(time.getDayOfMonth()));

               if(StringUtils.isEmpty(todayRecord.getId()))
               {
                 todayRecord.setId(IdUtil.fastSimpleUUID());
                 newList.add(todayRecord);
               }else
               {
                 todayRecord.setUpdateTime(LocalDateTime.now());
                 updateList.add(todayRecord);
               }
             }
           }
           // Reclaim-only days are flushed together after all of them are processed.
           if(newList.size() > 0)
           {
             statsRecordService.saveBatch(newList);
           }
           if(updateList.size() > 0)
           {
             statsRecordService.updateBatchById(updateList);
           }
         }

         // Totals are overwritten, not added to: for example 10 records with a send time and 4
         // submitted give sendNum 10 and reclaimNum 4.
         quesLib.setSendNum(sendNum);
         quesLib.setReclaimNum(reclaimNum);
         quesLib.setUpdateTime(LocalDateTime.now());
         updateById(quesLib);
         // The returned string is not read; Supplier only needs some value.
         return "";
       });

    }

    // 在当前线程执行，写入都在本方法的事务内，失败时整体回滚
    tasks.forEach(Supplier::get);

  }

  /**
   * Parses contentData JSON into question nodes, keeps the subject nodes, and fills in question
   * number, question type and maximum score for each.
   */
  @Override
  public List<QuestionDetailDTO> getQuestionDetailList(QuestionnaireLibDO quesLibDO) {
      // contentData must be a JSON array of QuestionDetailDTO nodes; option nodes hang below each
      // question as children.
      List<QuestionDetailDTO> results = JSONUtil.toList(quesLibDO.getContentData(), QuestionDetailDTO.class);

      List<QuestionDetailDTO> questionResults = results.stream()
                     .filter(questionDetailDTO -> "subject".equals(questionDetailDTO.getType())).toList();

      return questionResults
              .stream()
              .map(
                      record->{
                        // The number is the text before the first 、 in the value, for example
                        // 3、Pain level gives 3; a non-numeric prefix leaves questionNum unset, and
                        // getScoreRate then finds no answers for it.
                        if (record.getValue() != null && record.getValue().contains("、"))
                        {
                          String str = record.getValue();
                          String questionNumStr = str.substring(0,str.indexOf("、"));
                          try{
                            int questionNum = Integer.parseInt(questionNumStr);
                            record.setQuestionNum(questionNum);
                          }catch(NumberFormatException e){
                            //什么也不做
                          }
                        }
                        // extra is a list here, so contains needs an element exactly equal to the
                        // label. Multi-choice is tested first, then single choice, then free text.
                        Boolean multiSelect = false;
                        if(record.getExtra() != null)
                        {
                          if (record.getExtra().contains("多选题") || record.getExtra().contains("多选"))
                          {
                            record.setQuestionType("多选题");
                            multiSelect = true;
                          } else if (record.getExtra().contains("单选题") || record.getExtra().contains("单选"))
                          {
                            record.setQuestionType("单选题");
                          } else if (record.getExtra().contains("问答") || record.getExtra().contains("问答题"))
                          {
                            record.setQuestionType("问答题");
                          }
                        }

                        // Without options maxScore is never set, and getScoreRate skips the
                        // question as unscored.
                        List<QuestionDetailDTO> options = record.getChildren();
                        Double maxScore = 0.0;
                        if(options != null && options.size() != 0)
                        {
                          //多选题取所有选项分数之和
                          if(multiSelect)
                          {
                            // Multi-choice maximum is the sum over all options, for example
                            // options with extra [2] and [3] give 5.
                            maxScore += options.stream().mapToDouble(
                                            option->{
                                              List<String> originScore = option.getExtra();
                                              if(originScore == null)
                                              {
                                                // An option without extra adds nothing.
                                                return 0;
                                              }
                                              // Only all-digit strings count as scores, so 2.5 or
                                              // -1 are ignored; the catch still covers digit
                                              // strings that fail to parse.
                                              return originScore.stream().filter(item->
                                                              item != null && item.matches("\\d+"))
                                                      .mapToDouble(item->{
                                                        try{
                                                          return Double.parseDouble(item);
                                                        }catch(NumberFormatException e){
                                                          return 0;
                                                        }
                                                      }).sum();
                                            }).sum();
                          }else {
                            //单选情况取最高分获取
                            maxScore += options.stream()
                                    .mapToDouble(option -> {
                                      // Single-choice maximum is the best option: each option's
                                      // numeric extras are summed, then the largest sum wins, for
                                      // example [2] and [3] give 3.
                                      List<String> originScore = option.getExtra();
                                      if(originScore == null || originScore.isEmpty())
                                      {
                                        return 0;
                                      }
                                      return originScore.stream().filter(item->
                                                        item != null && item.matches("\\d+"))
                                                .mapToDouble(item -> {
                                                  try {
                                                    return Double.parseDouble(item);
                                                  } catch (NumberFormatException e) {
                                                    return 0;
                                                  }
                                                }).sum();
                                    }).max().orElse(0.0);
                          }
                          // Set only when options exist; a question whose options carry no numeric
                          // extras gets 0.0 and is also skipped when scoring.
                          record.setMaxScore(maxScore);
                        }
                        return record;
                      }
              ).toList();
  }

  /**
   * Returns the stored sort settings, or an empty DTO when the questionnaire or its settings are
   * missing.
   */
  @Override
  public QuesStatsSortDTO getQuestionStatsSortedInfoById(String quesId) {
    QuestionnaireLibDO quesLib = questionnaireLibMapper.selectById(quesId);
    if(quesLib == null
            || StringUtils.isEmpty(quesLib.getStatsSortInfo()))
    {
      return new QuesStatsSortDTO();
    }
    // statsSortInfo holds the JSON written by setQuesStatsSortInfo.
    return JSONUtil.toBean(quesLib.getStatsSortInfo(),QuesStatsSortDTO.class);
  }

  @Override
  public void setQuesStatsSortInfo(QuesStatsSortDTO quesStatsSortDTO) {
    // Without a questionnaire id there is nothing to attach the settings to.
    if(StringUtils.isEmpty(quesStatsSortDTO.getQuesId()))
    {
      return;
    }
    QuestionnaireLibDO quesLib = questionnaireLibMapper.selectById(quesStatsSortDTO.getQuesId());
    if(quesLib == null)
    {
      return;
    }
    // The whole DTO, quesId included, is stored as JSON and replaces any previous settings.
    quesLib.setStatsSortInfo(JSONUtil.toJsonStr(quesStatsSortDTO));
    updateById(quesLib);
  }

  /**
   * Lists id and name of enabled questionnaires visible to the user, with the team list taken from
   * the login or built from the request's userId.
   */
  @Override
  public List<QuestionDetailRespDTO> getSimpleQuestionList(QuestionnaireListReqDTO reqDTO) {
    // The request's teamId goes in as is; teamIds is added below from the user.
    QuestionnairePageParamVO param = QuestionnairePageParamVO
            .builder()
            .teamId(reqDTO.getTeamId())
            .type(reqDTO.getType())
            .keyword(reqDTO.getKeyword())
            .hospId(reqDTO.getHospId())
            .status(StatusEnum.ENABLE.getStatus())
            .build();

    // The session login comes first; the request's userId is only a fallback.
    UserLoginInfoRespDTO loginUserInfo = userService.getLoginUserAuth();

    //未登录时按传入的用户id加载用户信息
    if((loginUserInfo == null || StringUtils.isEmpty(loginUserInfo.getId()))
                && (reqDTO.getUserId() != null
                && StringUtils.isNotEmpty(reqDTO.getUserId())))
    {
      // An unknown fallback user is treated as not logged in.
      HospitalUserDO user = userService.getUserById(reqDTO.getUserId());
      if(user == null)
      {
        throw ServiceExceptionUtil.exception(ErrorCodeConstants.AUTH_NOT_LOGIN);
      }
      // Builds login info from the user record, since there is no session to supply it.
      loginUserInfo = BeanUtils.toBean(user,UserLoginInfoRespDTO.class);
      RoleDictDO role = roleDictService.getRoleByUserId(user.getId());
      // A user without a role is handled like a non-admin.
      loginUserInfo.setRole(role == null ? null : role.getRoleType());
      // Only non-admins get a team list built here; an admin loaded this way keeps whatever
      // teamIds the bean copy produced.
      if(!RoleTypeEnum.sys_admin
              .name()
              .equals(loginUserInfo.getRole())) {
        List<TeamMembersDO> teamMembers = teamMembersService.listByMemberId(loginUserInfo.getId());
        // Team membership can repeat a team, so the ids are deduplicated through a set.
        List<String> teamIds = teamMembers.stream()
                .map(TeamMembersDO::getTeamId)
                .collect(Collectors.toSet()).stream().toList();
        //全院+所属团队
        loginUserInfo.setTeamIds(new ArrayList<>());
        // "-1" is added so that whole-hospital questionnaires are visible alongside the user's own
        // teams.
        loginUserInfo.getTeamIds().add("-1");
        loginUserInfo.getTeamIds().addAll(teamIds);
      }
    }

    // Reached with no user when neither a login nor a usable userId was available.
    if (loginUserInfo == null || StringUtils.isEmpty(loginUserInfo.getId()))
    {
      throw ServiceExceptionUtil.exception(ErrorCodeConstants.AUTH_NOT_LOGIN);
    } else
    {
      //用户所属团队概念
      param.setTeamIds(loginUserInfo.getTeamIds());
      // Filters by the user's teams plus the request's team, type, keyword, hospital and enabled
      // status.
      List<QuestionnaireLibDO> list = listByParams(param);
      return list.stream().map(o-> {
                      QuestionDetailRespDTO respDTO = new QuestionDetailRespDTO();
                      respDTO.setId(o.getId());
                      respDTO.setName(o.getName());
                      return respDTO;
                  }).toList();
    }
  }


  /**
   * 计算问卷回答的得分与总分
   * @param quesLibDO 问卷
   * @param resultInfoDOS 答题记录
   * @return 包含得分与总分的统计记录
   */
  private QuestionnaireStatsRecordDO getScoreRate(QuestionnaireLibDO quesLibDO, List<QuestionnaireResultInfoDO> resultInfoDOS)
  {
    // Score and total start at 0.0, so an empty answer list returns zeros rather than nulls.
    QuestionnaireStatsRecordDO result = new QuestionnaireStatsRecordDO();
    result.setScore(0.0);
    result.setTotalScore(0.0);
    if(resultInfoDOS == null
                 || resultInfoDOS.size() == 0)
    {
      return result;
    }

    //拿到题目信息
    List<QuestionDetailDTO> quesList = getQuestionDetailList(quesLibDO);

    //按题目编号归集用户的填写数据
    Map<Integer,List<QuestionnaireResultInfoDO>> resultMap = resultInfoDOS
                  .stream()
                  .collect(Collectors.groupingBy(
                          QuestionnaireResultInfoDO::getQuestionNum
                  ));

    // For each answered, scoreable question, the maximum is added to the total and the chosen
    // option scores are added to the score.
    Double answerScore = 0.0;
    Double totalScore = 0.0;
    for(QuestionDetailDTO question : quesList)
    {
      //拿到题目编号
      Integer quesNum = question.getQuestionNum();
      //最高分
      Double maxScoreRecord = question.getMaxScore();
      // Questions without a maximum score (no options or no numeric extras) take no part in
      // scoring.
      if(maxScoreRecord == null || maxScoreRecord == 0)
      {
         continue;
      }


      //拿到该题用户的填写记录
      List<QuestionnaireResultInfoDO> records = resultMap.get(quesNum);

      //回答为空不计入总分
      if(records == null || records.size() == 0)
      {
        // Questions nobody answered add nothing to the total.
        continue;
      }

      //遍历该题填写记录
      for(QuestionnaireResultInfoDO record : records)
      {
        // An empty answer counts neither toward the total nor the score.
        if(StringUtils.isEmpty(record.getAnswer()))
        {
          continue;
        }
        //累计总分
        totalScore += maxScoreRecord;

        //没有得分时只累计总分
        if(StringUtils.isEmpty(record.getScore()))
        {
           // Answered but unscored records still raise the total, which lowers the rate.
           continue;
        }

        // Scores are comma separated, one per chosen option, for example 2,3 adds 5; unparsable or
        // empty parts count 0.
        List<String> scoreRecords = Arrays.stream(record.getScore().split(",")).toList();
        //累计用户得分,等价于计算用户实际选择的选项中分数总和
        answerScore += scoreRecords.stream()
          .mapToDouble(item -> {
            if(item == null || item.isEmpty())
            {
              return 0;
            }
            try{
              return Double.parseDouble(item);
            }catch (NumberFormatException e){
              return 0;
            }
          }).sum();
      }
    }
    // Example: answers scored 3 and 1 on a question with maximum 3 give score 4 and total 6.
    result.setScore(answerScore);
    result.setTotalScore(totalScore);
    return result;
  }



}
