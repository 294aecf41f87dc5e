package np.module.base.service.questionnaire.impl;

import static java.util.stream.Collectors.toMap;
import static java.util.stream.Collectors.toSet;
import static np.module.base.enums.questionnaire.QuestionnaireTypeEnum.QUESTIONNAIRE;
import static np.module.base.enums.questionnaire.QuestionnaireTypeEnum.SCALE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Dict;
import cn.hutool.core.util.ArrayUtil;

import com.baomidou.mybatisplus.extension.toolkit.SqlHelper;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import np.DbTestSupport;
import np.framework.common.exception.ServiceException;
import np.module.base.api.material.dto.req.MaterialsSimpleReqDTO;
import np.module.base.api.questionnaire.dto.QuesStatsSortDTO;
import np.module.base.api.questionnaire.dto.QuestionnaireRuleInfoDTO;
import np.module.base.api.questionnaire.dto.req.QuestionnaireListReqDTO;
import np.module.base.api.questionnaire.dto.req.QuestionnaireSaveReqDTO;
import np.module.base.api.questionnaire.dto.req.QuestionnaireStatsReqDTO;
import np.module.base.dal.dataobject.hospital.HospitalOrgDO;
import np.module.base.dal.dataobject.hospital.HospitalUserDO;
import np.module.base.dal.dataobject.microProgram.education.EducationWardRefDO;
import np.module.base.dal.dataobject.patient.PatientInHospRecordDO;
import np.module.base.dal.dataobject.patient.PatientsDO;
import np.module.base.dal.dataobject.patient.PatientsTeamDO;
import np.module.base.dal.dataobject.patient.PatientsWxUsersDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnaireAssessmentRecordDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnaireLibDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnairePatientDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnaireResultInfoDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnaireStatsRecordDO;
import np.module.base.dal.dataobject.role.RoleDictDO;
import np.module.base.dal.dataobject.tag.TagLibDO;
import np.module.base.dal.dataobject.tag.TagOperateStatsRecordDO;
import np.module.base.dal.dataobject.team.TeamDO;
import np.module.base.dal.dataobject.team.TeamMembersDO;
import np.module.base.service.questionnaire.QuestionnaireLibService;
import np.module.system.controller.admin.questionnaire.QuestionnairePatientParamVO;
import np.module.system.controller.admin.questionnaire.QuestionnairePatientParamVO.PatientSenderVO;
import np.module.system.controller.admin.questionnaire.vo.QuestionnairePageParamVO;
import np.module.system.controller.admin.questionnaire.vo.req.QuestionnairePatientExportReqVO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class QuestionnaireLibServiceImplTest extends DbTestSupport {

    /**
     * Fixed reference time; every send, stay and stats time is an offset from it, which keeps day
     * boundaries predictable.
     */
    private static final LocalDateTime T0 = LocalDateTime.of(2025, 3, 10, 9, 0);
    /**
     * Content given to every seeded questionnaire: a title, a single choice with option scores 0
     * and 3, a multiple choice scored 1 and 2, and an open question numbered with a Chinese
     * numeral rather than a digit.
     */
    private static final String CONTENT = """
            [{"type":"title"},
             {"type":"subject","value":"1、睡眠","extra":["单选题"],"children":[{"extra":["0"]},{"extra":["3"]}]},
             {"type":"subject","value":"2、症状","extra":["多选题"],"children":[{"extra":["1"]},{"extra":["2","x"]},{}]},
             {"type":"subject","value":"三、建议","extra":["问答题"]}]""";

    @Resource
    private QuestionnaireLibService libService;

    /**
     * ques() uses this to space createTime one minute apart, so a questionnaire seeded later
     * counts as newer.
     */
    private int seq;

    @Test
    void saveOrEditQuestionnaireGetByIdAndChangeStatus() {
        team("T1", "心内");
        user("u1", 1001L, "张医生", "team_member");
        // teamId "-1" comes back as team name 全院, the creator id as the user's name and SCALE as
        // 量表; the rules are passed with the higher minimum first.
        var req = bean(QuestionnaireSaveReqDTO.class, "hospId", "H1", "teamId", "-1", "name", "焦虑量表",
                "type", "SCALE", "creator", "u1", "ruleInfoDTOList", List.of(rule(6, "异常"), rule(0, "正常")));
        var saved = libService.saveOrEditQuestionnaire(req);
        assertEquals(List.of("全院", "张医生", "量表"), List.of(saved.getTeamName(), saved.getCreator(), saved.getType()));
        var got = libService.getQuestionnaireById(saved.getId());
        // Rules come back sorted by minScore: 正常 (0 to 5) before 异常 (6 to 11).
        assertEquals(List.of("焦虑量表", "-1", "正常", "异常"), List.of(got.getName(), got.getTeamId(),
                got.getRuleInfoDTOList().get(0).getResult(), got.getRuleInfoDTOList().get(1).getResult()));

        // Reusing the same request edits the saved row, so the first save is expected to leave the
        // new id on it; the new creator lands in updater while the original creator is kept.
        req.setName("抑郁量表");
        req.setTeamId("T1");
        req.setCreator("u2");
        req.setRuleInfoDTOList(List.of(rule(0, "已评估")));
        assertEquals("心内", libService.saveOrEditQuestionnaire(req).getTeamName());
        var row = libService.getById(saved.getId());
        assertEquals(List.of("抑郁量表", "T1", "u1", "u2"), List.of(row.getName(), row.getTeamId(), row.getCreator(), row.getUpdater()));
        // Editing replaces the rule set rather than adding to it.
        assertEquals(1, libService.getQuestionnaireById(saved.getId()).getRuleInfoDTOList().size());

        libService.changeStatus(saved.getId(), "0");
        assertEquals("0", libService.getById(saved.getId()).getStatus());
    }

    @Test
    void pageQuestionnaireListShowsTeamsNamesTotalAndSendFlag() {
        libSetup();
        // p1 has been in hospital since two days before T0; p2 stayed from nine to three days
        // before T0 and has left. Ward W1 maps to team T1.
        inHosp("p1", T0.minusDays(2), null);
        inHosp("p2", T0.minusDays(9), T0.minusDays(3));
        row(EducationWardRefDO.class, "id", "w1", "wardCode", "W1", "teamId", "T1");
        // qa reached p1 after admission and qb only before it, while qb reached p2 during the past
        // stay.
        send("s1", "qa", "p1", "T1", T0.minusDays(1), "0", null);
        send("s2", "qb", "p1", "T1", T0.minusDays(5), "0", null);
        send("s3", "qb", "p2", "T1", T0.minusDays(4), "0", null);
        login(1001L, "u1");
        var req = listReq(null, false);
        req.setPatientId("p1");
        var page = libService.pageQuestionnaireList(req);
        var byId = page.getList().stream().collect(toMap(d -> d.getId(), d -> d));
        // Logged in as u1 of T1, qc of T2 is hidden, so the total is 2. qb, with teamId "-1",
        // shows no team name here, and qa's send after p1's admission sets sendFlag while qb's
        // earlier one does not.
        assertEquals(Arrays.asList(2L, "心内", null, "张医生", true, false), Arrays.asList(page.getTotal(), byId.get("qa").getTeamName(),
                byId.get("qb").getTeamName(), byId.get("qb").getCreator(), byId.get("qa").getSendFlag(), byId.get("qb").getSendFlag()));
        // p2 已出院；每页一条时取最新建的
        req.setPatientId("p2");
        // qb was seeded after qa, so a page size of 1 returns qb.
        req.setPageSize(1);
        page = libService.pageQuestionnaireList(req);
        var newest = page.getList().getFirst();
        assertEquals(List.of(2L, 1, "qb", false), List.of(page.getTotal(), page.getList().size(), newest.getId(), newest.getSendFlag()));

        // excludeTeamFlag without a team id drops u1's team and qb with team "-1", leaving qc of
        // T2.
        var excluded = libService.pageQuestionnaireList(listReq(null, true)).getList();
        assertEquals(List.of("qc", "骨科"), excluded.stream().flatMap(d -> Stream.of(d.getId(), d.getTeamName())).toList());
        // An explicit T2 lists qc alone, and adding the exclude flag gives qa but not qb.
        assertEquals(Set.of("qc"), ids(libService.pageQuestionnaireList(listReq("T2", false)).getList()));
        assertEquals(Set.of("qa"), ids(libService.pageQuestionnaireList(listReq("T2", true)).getList()));
    }

    @Test
    void pickersListEnabledQuestionnairesOfTheUsersTeams() {
        libSetup();
        // qd is disabled and qe belongs to H2; H1's orgDomain is used to build links.
        ques("qd", "T1", "停用问卷", "status", "0");
        ques("qe", "-1", "外院问卷", "hospId", "H2");
        row(HospitalOrgDO.class, "id", "H1", "orgDomain", "h1.cn");
        // Team T1 plus questionnaires with team "-1", enabled and in H1 only, gives qa and qb.
        var simple = libService.getSimpleQuestionnaire(simpleReq("T1"));
        assertEquals(Set.of("qa", "qb"), ids(simple));
        assertEquals("QUESTIONNAIRE", simple.getFirst().getMaterialType());

        var req = simpleReq(null);
        req.setUserId("u1");
        // Without a login, the userId on the request scopes the results to u1's team T1.
        var page = libService.getSimpleQuestionnairePage(req);
        assertEquals(List.of(Set.of("qa", "qb"), 2L), List.of(ids(page.getList()), page.getTotal()));
        req.setTeamId("T2");
        // With team T2 set, the picker takes T2's qc plus qb instead of u1's team.
        assertEquals(Set.of("qb", "qc"), ids(libService.getSimpleQuestionnairePage(req).getList()));
        req.setMaterialType("SCALE");
        // materialType SCALE keeps the one scale, qb.
        assertEquals(SCALE, libService.getSimpleQuestionnairePage(req).getList().getFirst().getQuestionnaireType());

        // qe of H2 is filtered out; qa's url is built from H1's orgDomain, a fixed page path and
        // the questionnaire id.
        assertEquals(List.of("https://h1.cn/pages/material/Questionnaire/detail?type=user_view&quesId=qa"),
                libService.listInIdsAndHospId(List.of("qa", "qe"), "H1").stream().map(m -> m.getUrl()).toList());

        var listReq = listReq(null, false);
        listReq.setUserId("u1");
        assertEquals(Set.of("qa", "qb"), ids(libService.getSimpleQuestionList(listReq)));
        // Once logged in, the same lists work with no userId on the request.
        login(1001L, "u1");
        assertEquals(Set.of("qa", "qb"), ids(libService.getSimpleQuestionList(listReq(null, false))));
        assertEquals(Set.of("qa", "qb"), ids(libService.getSimpleQuestionnairePage(simpleReq(null)).getList()));

        // No hospital is given here: name contains 问卷, status "1", team not T1. qa is dropped by
        // team, qb by name and qd by status, while qe of H2 is kept.
        assertEquals(Set.of("qc", "qe"), ids(libService.listByParams(QuestionnairePageParamVO.builder()
                .keyword("问卷").status("1").neTeamIds(List.of("T1")).build())));
    }

    @Test
    void listsNeedALoginOrAUserId() {
        libSetup();
        // With no login and no userId, each list call fails with 401.
        assertEquals(401, code(() -> libService.pageQuestionnaireList(listReq(null, false))));
        assertEquals(401, code(() -> libService.getSimpleQuestionList(listReq(null, false))));
        assertEquals(401, code(() -> libService.getSimpleQuestionnairePage(simpleReq(null))));
        var req = listReq(null, false);
        req.setUserId("u1");
        assertEquals(Set.of("qa", "qb"), ids(libService.pageQuestionnaireList(req).getList()));
        login(1001L, "u1");
        var exclude = simpleReq(null);
        exclude.setExcludeTeamFlag(true);
        // Logged in as u1 with excludeTeamFlag set, only qc of T2 remains.
        assertEquals(Set.of("qc"), ids(libService.getSimpleQuestionnairePage(exclude).getList()));
    }

    @Test
    void getPatientsByQuestionnaireIdSkipsNoArchived() {
        ques("q1", "-1", "随访问卷");
        row(PatientsWxUsersDO.class, "id", "wx1");
        // p2 is NO_ARCHIVED, p3 belongs to another wx user and p4 is archived; each send id equals
        // its patient id, and only p4's send has event e2.
        patient("p1", "wx1", null);
        patient("p2", "wx1", "NO_ARCHIVED");
        patient("p3", "wx2", null);
        patient("p4", "wx1", "ARCHIVED");
        Stream.of("p1", "p2", "p3", "p4").forEach(p -> send(p, "q1", p, "T1", T0, "0", null, "eventId", "p4".equals(p) ? "e2" : "e1"));
        var patients = libService.getPatientsByQuestionnaireId("q1", "wx1", "e1");
        // Event e1 leaves p1 alone, with its name filled.
        assertEquals(List.of("p1", "患者p1"), patients.stream().flatMap(p -> Stream.of(p.getId(), p.getName())).toList());
        // Without an event both events count, and NO_ARCHIVED p2 is still left out.
        assertEquals(Set.of("p1", "p4"), ids(libService.getPatientsByQuestionnaireId("q1", "wx1", null)));
        // An unknown wx user fails with 129004, the value of USER_NOT_EXISTS in
        // ErrorCodeConstants.
        assertEquals(129004, code(() -> libService.getPatientsByQuestionnaireId("q1", "wx9", null)));
    }

    @Test
    void getQuestionnairePatientListByIdMasksAndLimitsRows() {
        ques("q1", "-1", "睡眠量表");
        row(TagLibDO.class, "id", "ID_NUMBER", "name", "证件号");
        row(TagLibDO.class, "id", "GENDER", "name", "性别");
        // p1's ID tag is a full-length number and p2's is a short one; only p2 has a gender tag.
        tag("p1", "ID_NUMBER", "110101199003070011");
        tag("p2", "ID_NUMBER", "12345");
        tag("p2", "GENDER", "女");
        // s3 is still open with status "0", so only the two submitted sends appear.
        send("s1", "q1", "p1", "T1", T0, "1", T0.plusHours(1), "result", "轻度");
        send("s2", "q1", "p2", "T2", T0.minusDays(1), "1", T0);
        send("s3", "q1", "p1", "T1", T0.minusDays(2), "0", null);
        // A supplement is appended to its answer in brackets in the export cell.
        answer("s1", "p1", 1, "1、睡眠", "差", "3", "多梦");
        answer("s1", "p1", 2, "2、食欲", "好", "0", null);
        answer("s2", "p2", 1, "1、睡眠", "好", "0", null);
        // The assessment record adds a column headed by its result and holding its score as text.
        row(QuestionnaireAssessmentRecordDO.class, "id", "as1", "quesPatientId", "s1", "quesId", "q1", "result", "焦虑评估", "score", 5.0);
        user("a1", 1002L, "管理员", "sys_admin");
        login(1002L, "a1");
        var resp = libService.getQuestionnairePatientListById(exportReq(null));
        // Head order: the tag columns, then send date and team (submit date was not requested),
        // then the rule result, the assessment, and finally the questions.
        assertEquals(List.of("证件号", "性别", "发送问卷日期", "所属团队", "判定结果", "焦虑评估", "1、睡眠", "2、食欲"),
                resp.getExcelHeadList().stream().map(List::getFirst).toList());
        // The long ID keeps its first three and last four characters around four asterisks, while
        // 12345 stays as it is, and p1's gender is filled though it has no gender tag. Rows run
        // newest send first, the team column shows the request's teamName, and cells a send lacks
        // are empty strings.
        assertEquals(List.of(List.of("110****0011", "男", T0, "心内", "轻度", "5.0", "差(多梦)", "好"),
                List.of("12345", "女", T0.minusDays(1), "心内", "", "", "好", "")), resp.getExcelDataList());

        user("u1", 1001L, "张医生", "team_member", "T1");
        login(1001L, "u1");
        // As a team_member of T1, u1 sees only s1's row.
        resp = libService.getQuestionnairePatientListById(exportReq(null));
        assertEquals(List.of("110****0011"), resp.getExcelDataList().stream().map(List::getFirst).toList());
        resp = libService.getQuestionnairePatientListById(exportReq("T2"));
        // A team outside u1's teams keeps the file name but gives null heads.
        assertEquals(Arrays.asList("睡眠量表", null), Arrays.asList(resp.getFileName(), resp.getExcelHeadList()));
    }

    @Test
    void savePatientsSendsOncePerPatientAndQuestionnaire() {
        ques("q1", "-1", "随访问卷", "sendNum", 5);
        ques("q2", "-1", "焦虑量表");
        // u1 joined T2 two days before T0 and T1 one day before, so T1 is its latest team.
        member("u1", "T2", T0.minusDays(2));
        member("u1", "T1", T0.minusDays(1));
        // p1 shares T2 with u1 and also has the newer T3; p2 has only T3; p3 and p4 have no team.
        patientTeam("p1", "T2", T0.minusDays(3));
        patientTeam("p1", "T3", T0.minusDays(1));
        patientTeam("p2", "T3", T0);
        Stream.of("p1", "p2", "p3").forEach(p -> patient(p, "wx" + p, null));
        var p4 = patient("p4", "wx4", null);
        // u2 lists p4 twice as rows, and u3 has an empty id list. By the team rule asserted below,
        // p1 gets the shared T2, p2 its own T3, p3 u1's latest T1 and p4 none.
        libService.savePatients(sendParam(null, sender("u1", List.of("p1", "p2", "p3"), null), sender("u2", null, List.of(p4, p4)),
                sender("u3", List.of(), null)));
        var sends = rows(QuestionnairePatientDO.class);
        // Four distinct patients times two questionnaires give eight distinct rows; p4's duplicate
        // and u3 add nothing.
        assertEquals(List.of(8, 8L), List.of(sends.size(), sends.stream().map(s -> s.getQuesId() + s.getPatientId()).distinct().count()));
        // 发送者 + 团队：患者与发送者共有的团队 > 患者最新的团队 > 发送者最近的团队
        assertEquals(Map.of("p1", "u1T2", "p2", "u1T3", "p3", "u1T1", "p4", "u2null"),
                sends.stream().collect(toMap(s -> s.getPatientId(), s -> s.getSender() + s.getTeamId(), (a, b) -> a)));
        // sendNum grows by four per questionnaire: q1 from 5 to 9, and q2 from unset to 4.
        assertEquals(List.of(9, 4), List.of(libService.getById("q1").getSendNum(), libService.getById("q2").getSendNum()));

        // An explicit teamId overrides that choice, giving one T9 row per questionnaire for p1.
        libService.savePatients(sendParam("T9", sender("u1", List.of("p1"), null)));
        assertEquals(2, rows(QuestionnairePatientDO.class).stream().filter(s -> "T9".equals(s.getTeamId())).count());
    }

    @Test
    void mapRecordInPatientIdsGivesTodos() {
        row(HospitalOrgDO.class, "id", "H1", "orgDomain", "h1.cn");
        var u1 = user("u1", 1001L, "张医生", "team_member");
        user("u2", 1002L, "李医生", "team_member");
        ques("q1", "-1", "随访问卷");
        ques("q2", "-1", "外院量表", "hospId", "H2");
        send("s1", "q1", "p1", "T1", T0, "0", null);
        send("s2", "q1", "p2", "T1", T0, "1", T0, "sender", "u2");
        send("s3", "q2", "p1", "T1", T0, "0", null);
        send("s4", "q1", "p3", "T1", T0, "0", null);
        // Given a user, only that user's sends of questionnaires in its hospital H1 count: s2 is
        // u2's and s3 uses q2 of H2, and p3 was not asked for.
        var mine = libService.mapRecordInPatientIds(List.of("p1", "p2"), u1);
        assertEquals(Set.of("p1"), mine.keySet());
        var todo = mine.get("p1").getFirst();
        assertEquals(List.of(1, "s1", "随访问卷", "张医生", "QUES", "患者p1", T0, "https://h1.cn/pages/material/Questionnaire/detail?quesPatientId=s1"),
                List.of(mine.get("p1").size(), todo.getRecordId(), todo.getEventContent(), todo.getUserName(), todo.getType(),
                        todo.getPatientName(), todo.getTime(), todo.getEventUrl()));
        // With no user, both of p1's sends count, including s3 of H2, and u2's submitted s2 is
        // kept too.
        var all = libService.mapRecordInPatientIds(List.of("p1", "p2"), null);
        assertEquals(List.of(2, "李医生"), List.of(all.get("p1").size(), all.get("p2").getFirst().getUserName()));
    }

    @Test
    void statsQuestionDataByParamsWritesOrUpdatesDayRows() {
        Stream.of("T1", "T2", "T3").forEach(t -> team(t, t));
        ques("q1", "-1", "睡眠量表");
        // q2 is disabled, so its send s5 is not counted.
        ques("q2", "-1", "停用量表", "status", "0");
        // On T0's day T1 has two sends (s1 and s2) and one submission (s1); T2's s3 was sent the
        // day before but submitted on that day, and s4 falls on the next day.
        send("s1", "q1", "p1", "T1", T0, "1", T0.plusHours(1));
        send("s2", "q1", "p2", "T1", T0.plusHours(2), "0", null);
        send("s3", "q1", "p3", "T2", T0.minusDays(1), "1", T0.plusHours(3));
        send("s4", "q1", "p4", "T2", T0.plusDays(1), "0", null);
        send("s5", "q2", "p1", "T1", T0, "0", null);
        // s1 scores 3 + 1 + 2 = 6, and s3 scores 0.
        answer("s1", "p1", 1, "1、睡眠", "差", "3", null);
        answer("s1", "p1", 2, "2、症状", "a,b", "1,2", null);
        answer("s3", "p3", 1, "1、睡眠", "好", "0", null);
        // old already holds T2's row for T0's day, and day9 holds T1's row for the previous day.
        row(QuestionnaireStatsRecordDO.class, "id", "old", "quesId", "q1", "teamId", "T2", "statsTime", T0.withHour(8), "sendNum", 9);
        row(QuestionnaireStatsRecordDO.class, "id", "day9", "quesId", "q1", "teamId", "T1", "statsTime", T0.minusDays(1), "sendNum", 9);
        var req = bean(QuestionnaireStatsReqDTO.class, "statsTime", "2025-03-10");
        libService.statsQuestionDataByParams(req);
        // Run twice; toMap below throws on a repeated day-and-team key, so this also checks that
        // no row is duplicated.
        libService.statsQuestionDataByParams(req);
        var rows = rows(QuestionnaireStatsRecordDO.class).stream().collect(toMap(r -> r.getStatsTime().getDayOfMonth() + r.getTeamId(), r -> r));
        // No row is made for T3, which had no sends, and day9 is left untouched.
        assertEquals(Set.of("9T1", "10T1", "10T2"), rows.keySet());
        assertEquals(9, rows.get("9T1").getSendNum());
        var t1 = rows.get("10T1");
        // T1 on T0's day: 2 sends, 1 reclaimed, score and total 6.0, and source type SCALE taken
        // from the questionnaire.
        assertEquals(List.of("q1", 2, 1, 6.0, 6.0, SCALE), List.of(t1.getQuesId(), t1.getSendNum(), t1.getReclaimNum(),
                t1.getScore(), t1.getTotalScore(), t1.getSourceType()));
        var t2 = rows.get("10T2");
        // T2 updates old in place, overwriting its sendNum of 9 with 0, with one submission, score
        // 0 and total 3.0.
        assertEquals(List.of("old", 0, 1, 0.0, 3.0), List.of(t2.getId(), t2.getSendNum(), t2.getReclaimNum(), t2.getScore(), t2.getTotalScore()));
    }

    @Test
    void syncQuestionStatsRebuildsDailyRowsAndTotals() {
        Stream.of("T1", "T2").forEach(t -> team(t, t));
        ques("q1", "-1", "睡眠量表");
        // d1 and d2 are consecutive days, nine and eight days before T0.
        var d1 = T0.minusDays(9);
        var d2 = T0.minusDays(8);
        // a is sent on d1 and submitted on d2; b, sent on d1, stays open; c, sent on d2, has
        // status "2" and no submit time.
        send("a", "q1", "p1", "T1", d1, "1", d2.plusHours(1));
        send("b", "q1", "p2", "T2", d1.plusHours(1), "0", null);
        send("c", "q1", "p3", "T1", d2, "2", null);
        answer("a", "p1", 1, "1、睡眠", "差", "3", null);
        row(QuestionnaireStatsRecordDO.class, "id", "old", "quesId", "q1", "teamId", "T1", "statsTime", d1.withHour(20), "sendNum", 9);
        // Syncs one questionnaire first, then all of them; toMap below would again fail on
        // duplicate rows.
        libService.syncQuestionStats("q1");
        libService.syncQuestionStats(null);
        var rows = rows(QuestionnaireStatsRecordDO.class).stream()
                .collect(toMap(r -> r.getStatsTime().getDayOfMonth() + r.getTeamId(), r -> r));
        // Both teams get a row for both days, even T2 with nothing on d2, and T1's d1 row reuses
        // the seeded old.
        assertEquals(Set.of("1T1", "1T2", "2T1", "2T2"), rows.keySet());
        var first = rows.get("1T1");
        var second = rows.get("2T1");
        // For T1, d1 has 1 send and 0 reclaimed, while d2 has c's send and a's submission, scoring
        // 3 of 3.
        assertEquals(List.of("old", 1, 0, 1, 1, 3.0, 3.0), List.of(first.getId(), first.getSendNum(), first.getReclaimNum(),
                second.getSendNum(), second.getReclaimNum(), second.getScore(), second.getTotalScore()));
        assertEquals(List.of(1, 0), List.of(rows.get("1T2").getSendNum(), rows.get("2T2").getSendNum()));
        var q1 = libService.getById("q1");
        // Totals are written back to the questionnaire: three sends and one reclaimed, since c
        // with status "2" does not count as reclaimed.
        assertEquals(List.of(3, 1), List.of(q1.getSendNum(), q1.getReclaimNum()));
    }

    @Test
    void getQuestionDetailListReadsNumbersKindsAndMaxScores() {
        // Question numbers come from the digits before 、, so 三 gives null, and the title entry
        // yields no question. Max score is 3 for the single choice with options 0 and 3, and 3 for
        // the multiple choice from 1 + 2; the open question has none.
        var questions = libService.getQuestionDetailList(bean(QuestionnaireLibDO.class, "contentData", CONTENT));
        assertEquals(List.of(List.of(1, "单选题", 3.0), List.of(2, "多选题", 3.0), Arrays.asList(null, "问答题", null)),
                questions.stream().map(q -> Arrays.asList(q.getQuestionNum(), q.getQuestionType(), q.getMaxScore())).toList());
    }

    @Test
    void setQuesStatsSortInfoRoundTrips() {
        ques("q1", "-1", "睡眠量表");
        libService.setQuesStatsSortInfo(bean(QuesStatsSortDTO.class, "quesId", "q1", "sortList", List.of("reclaim", "send", "score")));
        var got = libService.getQuestionStatsSortedInfoById("q1");
        assertEquals(List.of("q1", List.of("reclaim", "send", "score")), List.of(got.getQuesId(), got.getSortList()));
        // An unknown id returns an object with a null sortList rather than null.
        assertNull(libService.getQuestionStatsSortedInfoById("nope").getSortList());
    }

    /**
     * Shared fixture: teams T1 and T2, u1 as team_member of T1, and questionnaires qa of T1, qb
     * with team "-1", and qc of T2.
     */
    private void libSetup() {
        team("T1", "心内");
        team("T2", "骨科");
        user("u1", 1001L, "张医生", "team_member", "T1");
        ques("qa", "T1", "随访问卷");
        ques("qb", "-1", "焦虑量表");
        ques("qc", "T2", "骨科问卷");
    }

    /** 启用的本院问卷，名为“…量表”的是量表 */
    private void ques(String id, String teamId, String name, Object... more) {
        // The pairs in more are appended after the defaults, which lets callers override status,
        // hospId or sendNum.
        row(QuestionnaireLibDO.class, ArrayUtil.addAll(new Object[] {"id", id, "hospId", "H1", "teamId", teamId, "name", name, "status", "1",
                "type", name.endsWith("量表") ? SCALE : QUESTIONNAIRE, "contentData", CONTENT, "creator", "u1", "createTime", T0.plusMinutes(seq++)}, more));
    }

    /** 字段名、值成对给出，后者覆盖前者 */
    private static <T> T bean(Class<T> type, Object... fields) {
        // Dict.of reads alternating keys and values, and BeanUtil.toBean copies the matching
        // properties onto a new instance.
        return BeanUtil.toBean(Dict.of(fields), type);
    }

    /** 用数据对象自己的 Mapper 插入一行 */
    private static <T> T row(Class<T> type, Object... fields) {
        var row = bean(type, fields);
        // SqlHelper.execute finds the mapper registered for the entity class; the inserted object
        // is returned for reuse.
        SqlHelper.execute(type, mapper -> mapper.insert(row));
        return row;
    }

    private static <T> List<T> rows(Class<T> type) {
        // A null wrapper selects every row of the table.
        return SqlHelper.execute(type, mapper -> mapper.selectList(null));
    }

    private static Set<Object> ids(Collection<?> list) {
        // Reads the id property reflectively, so data objects and DTOs alike work here.
        return list.stream().map(o -> BeanUtil.getProperty(o, "id")).collect(toSet());
    }

    /**
     * Returns the code of the ServiceException that the call must throw; any other outcome fails
     * the test.
     */
    private static int code(Executable call) {
        return assertThrows(ServiceException.class, call).getCode();
    }

    private static void team(String id, String name) {
        row(TeamDO.class, "id", id, "name", name);
    }

    private static HospitalUserDO user(String id, long userId, String name, String role, String... teamIds) {
        // The role row id equals the user id, and every membership gets T0 as its update time.
        row(RoleDictDO.class, "id", id, "userId", id, "roleType", role);
        Stream.of(teamIds).forEach(teamId -> member(id, teamId, T0));
        return row(HospitalUserDO.class, "id", id, "userId", userId, "hospId", "H1", "name", name, "status", "1");
    }

    private static void member(String userId, String teamId, LocalDateTime updateTime) {
        // The row id is user plus team, so a user can hold one membership per team.
        row(TeamMembersDO.class, "id", userId + teamId, "userId", userId, "teamId", teamId, "updateTime", updateTime);
    }

    private static PatientsDO patient(String id, String wxUserId, String archiveType) {
        return row(PatientsDO.class, "id", id, "name", "患者" + id, "wxUserId", wxUserId, "archiveType", archiveType);
    }

    private static void patientTeam(String patientId, String teamId, LocalDateTime createTime) {
        row(PatientsTeamDO.class, "id", patientId + teamId, "patientId", patientId, "teamId", teamId, "createTime", createTime);
    }

    private static void inHosp(String patientId, LocalDateTime admit, LocalDateTime discharge) {
        // The record id is the patient id, so each patient has a single stay, always on ward W1.
        row(PatientInHospRecordDO.class, "id", patientId, "patientId", patientId, "wardCode", "W1", "statusCode", "1", "status", "1",
                "admitDate", admit, "dischargeDate", discharge);
    }

    private static void tag(String patientId, String tagLibId, String value) {
        row(TagOperateStatsRecordDO.class, "id", patientId + tagLibId, "patientId", patientId, "tagLibId", tagLibId, "tagLibRecordValue", value);
    }

    private static void send(String id, String quesId, String patientId, String teamId, LocalDateTime sendTime, String status,
                             LocalDateTime submitTime, Object... more) {
        // Defaults to sender u1 and a patient name built from the patient id; more overrides
        // these.
        row(QuestionnairePatientDO.class, ArrayUtil.addAll(new Object[] {"id", id, "quesId", quesId, "patientId", patientId,
                "patientName", "患者" + patientId, "teamId", teamId, "sender", "u1", "sendTime", sendTime, "status", status,
                "submitTime", submitTime}, more));
    }

    private static void answer(String sendId, String patientId, int num, String question, String answer, String score, String supplement) {
        // Answers always belong to q1, and each id is the send id plus the question number.
        row(QuestionnaireResultInfoDO.class, "id", sendId + num, "quesPatientId", sendId, "quesId", "q1", "patientId", patientId,
                "questionNum", num, "question", question, "answer", answer, "score", score, "supplement", supplement);
    }

    private static QuestionnaireRuleInfoDTO rule(double min, String result) {
        // Each rule spans minScore to minScore + 5.
        return bean(QuestionnaireRuleInfoDTO.class, "minScore", min, "maxScore", min + 5, "result", result);
    }

    private static QuestionnaireListReqDTO listReq(String teamId, boolean exclude) {
        return bean(QuestionnaireListReqDTO.class, "hospId", "H1", "teamId", teamId, "excludeTeamFlag", exclude);
    }

    private static MaterialsSimpleReqDTO simpleReq(String teamId) {
        return bean(MaterialsSimpleReqDTO.class, "hospId", "H1", "teamId", teamId);
    }

    private static QuestionnairePatientExportReqVO exportReq(String teamId) {
        return bean(QuestionnairePatientExportReqVO.class, "quesId", "q1", "tagLibList", List.of("ID_NUMBER", "GENDER"), "teamId", teamId,
                "teamName", "心内", "isExportSendTime", true, "isExportTeam", true);
    }

    private static PatientSenderVO sender(String sender, List<String> patientIds, List<PatientsDO> patients) {
        return bean(PatientSenderVO.class, "sender", sender, "patientIds", patientIds, "patientDOS", patients);
    }

    private static QuestionnairePatientParamVO sendParam(String teamId, PatientSenderVO... senders) {
        // Every call attaches q1 and q2 and sends at T0.
        return bean(QuestionnairePatientParamVO.class, "attachmentIds", List.of("q1", "q2"), "teamId", teamId,
                "patientSenderVOList", new ArrayList<>(List.of(senders)), "sendTime", T0);
    }
}
