/*
 * Exercises the questionnaire send-and-answer service against a real database. Helpers insert
 * libraries, scoring rules, patients, teams, hospital orgs, tags and send records, then each test
 * calls one service operation and reads the tables back. Reads go through rows, which flattens
 * chosen columns into sorted pipe-joined strings, so expected lists do not depend on insert order.
 * Failures are checked through code, which returns the ServiceException code. Send rows carry
 * names prefixed "N" while patient rows use another prefix, so an expected name shows which table
 * the service copied it from.
 */
package np.module.base.service.questionnaire.impl;

import static np.module.base.enums.questionnaire.QuestionnaireTypeEnum.QUESTIONNAIRE;
import static np.module.base.enums.questionnaire.QuestionnaireTypeEnum.SCALE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.annotation.Resource;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import np.DbTestSupport;
import np.framework.common.exception.ServiceException;
import np.module.base.api.event.dto.resp.ToDoListRespDTO;
import np.module.base.api.questionnaire.dto.req.QuestionnaireResultReqDTO;
import np.module.base.api.record.dto.req.RecordListReqDTO;
import np.module.base.dal.dataobject.hospital.HospitalOrgDO;
import np.module.base.dal.dataobject.patient.PatientsDO;
import np.module.base.dal.dataobject.patient.PatientsTeamDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnaireLibDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnairePatientDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnairePatientResultDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnaireResultInfoDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnaireRuleInfoDO;
import np.module.base.dal.dataobject.tag.TagOperateStatsRecordDO;
import np.module.base.dal.dataobject.team.TeamMembersDO;
import np.module.base.dal.mysql.hospital.HospitalOrgMapper;
import np.module.base.dal.mysql.patient.PatientsMapper;
import np.module.base.dal.mysql.patient.PatientsTeamMapper;
import np.module.base.dal.mysql.questionnaire.QuestionnaireLibMapper;
import np.module.base.dal.mysql.questionnaire.QuestionnaireResultInfoMapper;
import np.module.base.dal.mysql.questionnaire.QuestionnaireRuleInfoMapper;
import np.module.base.dal.mysql.tag.TagOperateStatsRecordMapper;
import np.module.base.dal.mysql.team.TeamMembersMapper;
import np.module.base.service.questionnaire.QuestionnairePatientService;
import np.module.system.controller.admin.questionnaire.QuestionnairePatientParamVO;
import np.module.system.controller.admin.questionnaire.vo.QuestionnaireStatsParamVO;
import np.module.system.controller.admin.questionnaire.vo.req.QuestionnairePatientReqVO;
import np.module.system.controller.app.questionnaire.vo.QuesMessageRecordParamsVO;
import np.module.system.controller.app.questionnaire.vo.QuestionnaireResultReqVO;
import np.module.system.controller.app.questionnaire.vo.SavePatientParamVO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Uses the jdbcTemplate from DbTestSupport for reads. Whole-table assertions, such as the to-do
 * list and the library counters, assume each test starts with those tables empty.
 */
class QuestionnairePatientServiceImplTest extends DbTestSupport {

    /**
     * Prefix of the link a patient opens, with the send record id appended. Both savePatient's
     * return value and each message record's url end this way.
     */
    private static final String LINK = "https://fu.org/pages/material/Questionnaire/detail?quesPatientId=";
    /**
     * Content JSON that lib stores on every library; getQuestionnaireResult is expected to return
     * it unchanged.
     */
    private static final String CONTENT = "[{\"type\":\"title\"},{\"type\":\"subject\",\"value\":\"1、睡眠\"},{\"type\":\"subject\",\"value\":\"2、症状\"}]";

    /**
     * The service under test. The mappers below only seed rows or read them back by id.
     */
    @Resource
    private QuestionnairePatientService service;
    @Resource
    private QuestionnaireLibMapper libMapper;
    @Resource
    private QuestionnaireResultInfoMapper answerMapper;
    @Resource
    private QuestionnaireRuleInfoMapper ruleMapper;
    @Resource
    private PatientsMapper patientsMapper;
    @Resource
    private PatientsTeamMapper patientsTeamMapper;
    @Resource
    private TeamMembersMapper teamMembersMapper;
    @Resource
    private HospitalOrgMapper orgMapper;
    /**
     * Tag records supply the id card number and relation that queryQuestionnaireRecordPage
     * attaches to a record.
     */
    @Resource
    private TagOperateStatsRecordMapper tagMapper;

    /**
     * Covers scoring, storage and to-do creation. Also covers the three ways a submission finds
     * its send: by record id, by event id plus send day, and by patient and questionnaire.
     */
    @Test
    void saveQuestionnaireResultStoresAnswersAndRefusesASecondSubmission() {
        lib("q1", "1");
        // Rules span 0 to 5 and 6 to 10. The 3.0 test submission matches the first rule and the
        // 7.8 real submission matches the second.
        rule(0, 5, "正常");
        rule(6, 10, "异常");
        patient("p1", null);
        send("s1", "q1", "p1", "0", day(0));
        send("s2", "q1", "p1", "0", day(1));
        var test = submit("s1", 3.0);
        test.setIsTest("true");
        // 测试提交不保存：s1 之后仍可提交，回收数和待办只记一次
        assertEquals("正常", service.saveQuestionnaireResult(test).getResult());

        // A score of 7.8 falls in the 6 to 10 rule, yet the send row keeps total_score 7 with the
        // fraction dropped. The submit user type "user" is stored upper-cased.
        var req = submit("s1", 7.8);
        req.setSubmitUserType("user");
        var resp = service.saveQuestionnaireResult(req);
        // resultShow and scoreShow come from the library's "1" and "0" flags. The detail comes
        // from the matched rule and the hospital id from the library.
        assertEquals(List.of("异常", "异常说明", true, false, "h1"),
                List.of(resp.getResult(), resp.getDetail(), resp.getResultShow(), resp.getScoreShow(), resp.getHospId()));
        // CONCAT_WS drops NULL columns, so the untouched s2 yields only its id and status "0". For
        // the same reason answer 2 shows no supplement field.
        assertEquals(List.of("s1|1|7|异常|异常说明|USER", "s2|0"), rows("id, status, total_score, result, detail, submit_user_type", "questionnaire_patient"));
        assertEquals(List.of("1|q1|p1|好|睡得少", "2|q1|p1|B,C"),
                rows("question_num, ques_id, patient_id, answer, supplement", "questionnaire_result_info WHERE ques_patient_id = ?", "s1"));
        // Sub-results keep 12.6. The assessment records copy them with the score cut to 12 and add
        // a label for each type.
        assertEquals(List.of("ANXIETY|12.6", "DEPRESSION|3"), rows("result_type, score", "questionnaire_patient_result"));
        assertEquals(List.of("ANXIETY|12|焦虑评估|q1|p1", "DEPRESSION|3|抑郁评估|q1|p1"),
                rows("type, score, result, ques_id, patient_id", "questionnaire_assessment_record WHERE ques_patient_id = ?", "s1"));
        assertEquals(1, libMapper.selectById("q1").getReclaimNum());
        // Answer 1 is flagged positive, which raises a to-do for the sender doc1. It is keyed by
        // the send id s1, not its event id, and carries the library's hospital.
        assertEquals(List.of("s1|QUES_POSITIVE|doc1|0|h1"), rows("event_id, event_type, user_id, status, hosp_id", "patients_wx_todo_record"));
        // A second real submission to the already answered s1 is refused with 129002.
        assertEquals(129002, code(() -> service.saveQuestionnaireResult(submit("s1", 1.0))));

        // 按事件和发送日找到 s2；找不到则新建（无发送者，无待办）
        var byDay = submit(null, 3.0);
        // With no record id, event "e-s2" plus the calendar day of day(1) selects s2. The day
        // given to fresh matches no send, so a new row is made with team t9 from the request and
        // the name from the patient row. Its submit_user_type falls back to PATIENT.
        byDay.setEventId("e-s2");
        byDay.setSendDate("2024-03-06");
        service.saveQuestionnaireResult(byDay);
        var fresh = submit(null, 3.0);
        fresh.setSendDate("2024-03-04");
        fresh.setTeamId("t9");
        service.saveQuestionnaireResult(fresh);
        assertEquals(List.of("1|正常|t1|Np1|PATIENT", "1|正常|t9|张p1|PATIENT"),
                rows("status, result, team_id, patient_name, submit_user_type", "questionnaire_patient WHERE id <> ?", "s1"));
        // Each stored submission adds one to reclaim_num, so s1, s2 and the new row give 3. The
        // test submission adds nothing.
        assertEquals(3, libMapper.selectById("q1").getReclaimNum());
        // s2 now has a to-do too, raised by the same flagged first answer.
        assertEquals(List.of("s1", "s2"), rows("event_id", "patients_wx_todo_record"));

        // 发过两次、较早一次已答：不带记录 id 的提交写到最新的一次
        send("a2", "q1", "p2", "1", day(0));
        send("b2", "q1", "p2", "0", day(1));
        var second = submit(null, 3.0);
        second.setPatientId("p2");
        service.saveQuestionnaireResult(second);
        // a2 was already status "1". The submission fills b2, which was sent a day later.
        assertEquals(List.of("a2|1", "b2|1"), rows("id, status", "questionnaire_patient WHERE patient_id = ?", "p2"));
    }

    /**
     * Checks that answers appear only once a send is filled, and that the archive flag is read
     * from the patient.
     */
    @Test
    void getQuestionnaireResultShowsAnswersOnceSubmittedAndTheArchiveFlag() {
        lib("q1", "1");
        // NO_ARCHIVED is expected to give archive false and ARCHIVED to give true.
        patient("p1", "NO_ARCHIVED");
        patient("p2", "ARCHIVED");
        send("s1", "q1", "p1", "0", day(0));
        send("s2", "q1", "p2", "0", day(0));
        send("s3", "q1", "p2", "1", day(-1));
        service.saveQuestionnaireResult(submit("s1", 4.0));

        var done = service.getQuestionnaireResult("s1");
        // The name comes from the patient row, not the send's "Np1", and totalScore 4 from the 4.0
        // submission. resultShow is true even though this test defines no rules.
        assertEquals(List.of("问卷q1", CONTENT, true, false, true, false, "p1", "张p1", 4), List.of(done.getQuesName(), done.getContentData(),
                done.getResultShow(), done.getScoreShow(), done.getFinish(), done.getArchive(), done.getPatientId(), done.getPatientName(), done.getTotalScore()));
        assertEquals(List.of("好", "B,C"), done.getResultList().stream().map(QuestionnaireResultInfoDO::getAnswer).toList());
        assertEquals(2, done.getSubResultList().size());

        // 取最新的发送（未填写）
        var open = service.getQuestionnaireResult(QuestionnaireResultReqVO.builder().patientId("p2").quesId("q1").build());
        // s3 is answered but was sent a day earlier, so the newer open s2 is picked. With no
        // answers, resultList stays null.
        assertEquals(List.of(false, true, "张p2", "wx-p2"), List.of(open.getFinish(), open.getArchive(), open.getPatientName(), open.getWxUserId()));
        assertNull(open.getResultList());
        // An unknown record id is refused with 129003.
        assertEquals(129003, code(() -> service.getQuestionnaireResult("none")));
    }

    @Test
    void savePatientSendsOnceToTheChosenTeamAndReturnsTheLink() {
        lib("q1", "1");
        lib("q2", "0");
        org();
        patientsAndTeams();
        // doc1 joins t3 a day after t1, which makes t3 the sender's most recent team.
        member("t3", day(1));

        // With hospital h1 the return equals LINK plus the new row's id; the expected value is
        // built in SQL.
        String link = service.savePatient(single("p1", "q1", "h1"));
        assertEquals(rows("CONCAT(?, id)", "questionnaire_patient", LINK), List.of(link));
        // 共有团队优先，其次患者最新团队，再次发送者最新团队
        assertEquals("", service.savePatient(single("p2", "q1", null)));
        service.savePatient(single("p3", "q1", null));
        assertEquals(List.of("p1|t1", "p2|t2", "p3|t3"), rows("patient_id, team_id", "questionnaire_patient"));
        // The row copies the name and wx id from the patient table and the sender from the
        // request. It is marked as a single send with status "0" and a generated 32-character
        // event id.
        assertEquals(List.of("张p1|wx-p1|q1|doc1|SINGLE|档案主页|0|32"),
                rows("patient_name, wx_user_id, ques_id, sender, send_type, source, status, LENGTH(event_id)", "questionnaire_patient WHERE patient_id = ?", "p1"));
        assertEquals(3, libMapper.selectById("q1").getSendNum());

        // q2 has status "0" and is refused with 129001. An unknown patient gives 129004.
        assertEquals(129001, code(() -> service.savePatient(single("p1", "q2", null))));
        assertEquals(129004, code(() -> service.savePatient(single("nobody", "q1", null))));
    }

    /**
     * Sends two questionnaires to three patients, first with the team chosen per patient, then
     * with one fixed team.
     */
    @Test
    void saveBatchPatientsSendsEveryQuestionnaireToEveryPatient() {
        lib("q1", "1");
        lib("q2", "1");
        patientsAndTeams();
        var senderVO = new QuestionnairePatientParamVO.PatientSenderVO();
        senderVO.setSender("doc1");
        senderVO.setPatientIds(List.of("p1", "p2", "p3"));
        // Passes the loaded patient rows along with the patient ids.
        senderVO.setPatientDOS(patientsMapper.selectList(null));
        var vo = new QuestionnairePatientParamVO();
        vo.setQuesIds(List.of("q1", "q2"));
        vo.setAllPatientIds(senderVO.getPatientIds());
        vo.setAllSenderIds(List.of("doc1"));
        vo.setPatientSenderVOList(List.of(senderVO));
        vo.setSendTime(day(0));
        vo.setEventId("e1");
        service.saveBatchPatients(vo);
        // Three patients times two questionnaires gives six rows. Teams follow the same choice as
        // savePatient: p1 shares t1 with doc1, p2 gets its own t2, and p3 gets doc1's t1.
        assertEquals(List.of("p1|q1|t1", "p1|q2|t1", "p2|q1|t2", "p2|q2|t2", "p3|q1|t1", "p3|q2|t1"),
                rows("patient_id, ques_id, team_id", "questionnaire_patient"));
        // GROUP BY 1 collapses p1's two identical strings into one. This shows both rows share the
        // sender, event, status "0" and send time taken from the request.
        assertEquals(List.of("张p1|wx-p1|doc1|e1|0|2024-03-05 10:00:00"),
                rows("patient_name, wx_user_id, sender, event_id, status, send_time", "questionnaire_patient WHERE patient_id = ? GROUP BY 1", "p1"));
        // send_num grows by one per patient, giving 3 each.
        assertEquals(List.of("q1|3", "q2|3"), rows("id, send_num", "questionnaire_lib"));

        vo.setQuesIds(List.of("q1"));
        vo.setTeamId("t9");
        // An explicit teamId replaces the team choice for every patient. q1's send_num climbs from
        // 3 to 6 while q2 stays at 3.
        service.saveBatchPatients(vo);
        assertEquals(List.of("p1", "p2", "p3"), rows("patient_id", "questionnaire_patient WHERE team_id = ?", "t9"));
        assertEquals(List.of("q1|6", "q2|3"), rows("id, send_num", "questionnaire_lib"));
    }

    @Test
    void updateByPatientIdMergesSendsAndRemoveBatchByPatientIdDeletesThem() {
        send("sA", "q1", "pOld", "1", day(0));
        send("sB", "q2", "pOld", "1", day(0));
        send("sC", "q2", "pNew", "1", day(0));
        // sW has status "2" and is left with pOld by the merge.
        send("sW", "q3", "pOld", "2", day(0));
        answer("sA", "pOld");
        answer("sB", "pOld");
        answer("sC", "pNew");
        var to = new QuestionnairePatientDO();
        to.setPatientId("pNew");
        to.setPatientName("新名");
        // Merging pOld into pNew moves sA and gives it the new name. sB and its answer are deleted
        // because pNew already has sC for q2. sC keeps its old name.
        service.updateByPatientId(to, "pOld");
        assertEquals(List.of("sA|pNew|新名", "sC|pNew|NpNew", "sW|pOld|NpOld"), rows("id, patient_id, patient_name", "questionnaire_patient"));
        assertEquals(List.of("sA|pNew", "sC|pNew"), rows("ques_patient_id, patient_id", "questionnaire_result_info"));

        to.setPatientName("再名");
        // Updating pNew onto itself renames its rows. An empty name on the next call leaves the
        // names unchanged.
        service.updateByPatientId(to, "pNew");
        assertEquals(List.of("sA|再名", "sC|再名", "sW|NpOld"), rows("id, patient_name", "questionnaire_patient"));
        to.setPatientName("");
        service.updateByPatientId(to, "pNew");
        assertEquals(List.of("sA|再名", "sC|再名", "sW|NpOld"), rows("id, patient_name", "questionnaire_patient"));

        // Deletes pNew's sends together with their answers. sW, still under pOld, remains.
        service.removeBatchByPatientId(List.of("pNew"));
        assertEquals(List.of("sW"), rows("id", "questionnaire_patient"));
        assertEquals(List.of(), rows("ques_patient_id", "questionnaire_result_info"));
    }

    @Test
    void mapPositiveToDoListAndGetRecordsByParamGivePositiveToDos() {
        lib("q1", "1");
        send("s1", "q1", "p1", "1", day(0));
        send("s2", "q1", "p2", "1", day(0));
        // Keys are send ids, and the unknown "none" is left out. Each to-do takes the send id as
        // event id, the patient and name from the send, the library name as content and the sender
        // as user.
        assertEquals(Map.of("s1", todo("s1", "p1")), service.mapPositiveToDoList(List.of("s1", "none")));
        assertEquals(List.of(todo("s2", "p2")), service.getRecordsByParam(q().patientId("p2").build()));
        // A patient with no sends gives an empty list.
        assertEquals(List.of(), service.getRecordsByParam(q().patientId("p9").build()));
    }

    @Test
    void listByParamAppliesEachFilterAndLeavesWithdrawnSendsOut() {
        // s1 to s4 are sent on successive days, and s3 has status "2".
        send("s1", "q1", "p1", "0", day(0));
        var s2 = send("s2", "q2", "p1", "1", day(1));
        send("s3", "q1", "p2", "2", day(2));
        var s4 = send("s4", "q1", "p2", "0", day(3));
        s2.setTeamId("t2");
        s2.setSubmitTime(day(2));
        service.updateById(s2);
        s4.setSender("doc2");
        service.updateById(s4);
        // Results come newest send first. Status "2" rows are left out unless isAll is set.
        assertEquals(List.of("s4", "s2", "s1"), ids(q()));
        assertEquals(List.of("s4", "s3", "s2", "s1"), ids(q().isAll(true)));
        assertEquals(List.of("s4"), ids(q().patientId("p2")));
        // Both list filters must match, and the unknown p9 simply adds nothing.
        assertEquals(List.of("s2", "s1"), ids(q().patientIds(List.of("p1", "p9")).quesIdList(List.of("q1", "q2"))));
        // s4 and s1 pass all three filters. s2 is q2 on t2, and s3 has status "2".
        assertEquals(List.of("s4", "s1"), ids(q().quesId("q1").teamId("t1").status("0")));
        assertEquals(List.of("s2"), ids(q().teamIdList(List.of("t2"))));
        assertEquals(List.of("s4"), ids(q().senderId("doc2")));
        assertEquals(List.of("s1"), ids(q().eventId("e-s1")));
        // Both ends are inclusive: the day(1) and day(3) sends are found, and a range of the
        // single instant day(2) still finds s2's submit time.
        assertEquals(List.of("s4", "s2"), ids(q().sendStartTime(day(1)).sendEndTime(day(3))));
        assertEquals(List.of("s2"), ids(q().submitStartTime(day(2)).submitEndTime(day(2))));
    }

    @Test
    void getMessageRecordByParamsListsSendsPagedOrNot() {
        org();
        lib("q1", "1");
        lib("q2", "1");
        send("s1", "q1", "p1", "0", day(0));
        send("s2", "q2", "p1", "1", day(1));
        send("s3", "q1", "p2", "0", day(2));
        var vo = new QuesMessageRecordParamsVO();
        vo.setPatientIds(List.of("p1", "p2"));
        vo.setHospId("h1");
        // The call also writes the total row count into vo's totalNum.
        var first = service.getMessageRecordByParams(vo).getFirst();
        assertEquals(List.of("s3", "s2", "s1"), messageIds(vo));
        assertEquals(3L, vo.getTotalNum());
        // Newest first, so s3 leads. Its title is the library name, its url is LINK plus the send
        // id, its type SCALE comes from q1, and its hospital name from the h1 org row.
        assertEquals(List.of("问卷q1", LINK + "s3", SCALE, "随访医院"), List.of(first.getTitle(), first.getUrl(), first.getQuestionnaireType(), first.getQwHospitalName()));

        vo.setPageNo(2);
        vo.setPageSize(2);
        // Page 2 of size 2 over three rows holds only s1, while totalNum stays 3.
        assertEquals(List.of("s1"), messageIds(vo));
        assertEquals(3L, vo.getTotalNum());
        vo.setPageNo(null);
        // Filtering by the QUESTIONNAIRE type keeps only q2's send s2, since q1 is a scale.
        vo.setType(QUESTIONNAIRE.name());
        assertEquals(List.of("s2"), messageIds(vo));
    }

    @Test
    void queryQuestionnaireRecordPageAddsTagsAnswersAndEveryAssessmentType() {
        lib("q1", "1");
        send("s1", "q1", "p1", "0", day(0));
        send("s2", "q1", "p2", "0", day(1));
        var req = submit("s1", 5.0);
        // Dropping the last sub-result leaves only ANXIETY saved for s1.
        req.getSubResultList().removeLast();
        service.saveQuestionnaireResult(req);
        tag("p1", "ID_NUMBER", "110105199001010002", 1);
        tag("p1", "WX_RELATION", "本人", 1);
        // p2's id-number tag has status 0, and p2's record is expected to show no id card.
        tag("p2", "ID_NUMBER", "110105199001010002", 0);

        // Page 1 of size 1 holds the newer s2, while the total counts both sends.
        var page = service.getSendRecordPageByParams(q().quesId("q1").pageNo(1).pageSize(1).build());
        assertEquals(2, page.getTotal());
        assertEquals(List.of("s2"), page.getRecords().stream().map(record -> record.getId()).toList());

        var reqDTO = new RecordListReqDTO();
        reqDTO.setQuesId("q1");
        var result = service.queryQuestionnaireRecordPage(reqDTO);
        assertEquals(2L, result.getTotal());
        var open = result.getList().getFirst();
        var done = result.getList().getLast();
        assertEquals(List.of("s2", "Np2", "s1", "q1", 5, "1"), List.of(open.getId(), open.getPatientName(), done.getId(), done.getQuesId(),
                done.getTotalScore(), done.getStatus()));
        // Age is the current year minus the birth year 1990 inside the id number, and gender comes
        // from the same number. The relation comes from the WX_RELATION tag.
        assertEquals(List.of("110105199001010002", LocalDate.now().getYear() - 1990, "女", "本人"),
                List.of(done.getPatientIdCard(), done.getAge(), done.getGender(), done.getWxUserRelation()));
        // A supplement is appended in parentheses to its answer. A comma-separated score string is
        // summed, so "2,3," gives 5.0.
        assertEquals(List.of("1|好(睡得少)|2.0", "2|B,C|5.0"), done.getQuestionList().stream()
                .map(item -> item.getQuestionNum() + "|" + item.getAnswer() + "|" + item.getScore()).toList());
        // Every assessment type is listed. DEPRESSION, dropped from this submission, keeps its
        // label with a null score.
        assertEquals(List.of("ANXIETY|12.0|焦虑评估", "DEPRESSION|null|抑郁评估"), done.getAssessmentList().stream()
                .map(item -> item.getType() + "|" + item.getScore() + "|" + item.getResult()).toList());
        // An unanswered send still lists its two questions, with null answers and no assessments.
        assertEquals(2, open.getQuestionList().size());
        assertNull(open.getQuestionList().getFirst().getAnswer());
        assertNull(open.getPatientIdCard());
        assertNull(open.getAssessmentList());

        reqDTO.setQuesId("none");
        assertEquals(0L, service.queryQuestionnaireRecordPage(reqDTO).getTotal());
        reqDTO.setQuesId(null);
        // An unknown quesId gives an empty page, but a missing one is refused with code -1.
        assertEquals(-1, code(() -> service.queryQuestionnaireRecordPage(reqDTO)));
    }

    @Test
    void getQuestionnairePatientRepeatSendNumCountsRepeatedSends() {
        send("r1", "q1", "p1", "0", day(0));
        send("r2", "q1", "p1", "1", day(1));
        send("r3", "q1", "p1", "0", day(2));
        send("r4", "q1", "p2", "0", day(0));
        send("r5", "q2", "p1", "0", day(0));
        // r6 matches r1 to r3 on patient and questionnaire but belongs to team t2, so the t1
        // filter excludes it.
        var r6 = send("r6", "q1", "p1", "0", day(0));
        r6.setTeamId("t2");
        service.updateById(r6);
        // r7 falls outside day(0) to day(2).
        send("r7", "q2", "p1", "0", day(10));
        // Counts sends beyond the first for each patient and questionnaire pair. Under t1 and the
        // range, q1 and p1 have r1, r2 and r3, giving 2, while r4 and r5 stand alone. r2's status
        // "1" still counts.
        assertEquals(2, service.getQuestionnairePatientRepeatSendNum(QuestionnaireStatsParamVO.builder()
                .teamIdList(List.of("t1")).statsStartTime(day(0)).statsEndTime(day(2)).build()));
        // Without filters, q1 and p1 have four sends (3 repeats) and q2 and p1 have r5 and r7 (1
        // repeat), giving 4.
        assertEquals(4, service.getQuestionnairePatientRepeatSendNum(new QuestionnaireStatsParamVO()));
    }

    /** q1 为量表，其余为问卷 */
    private void lib(String id, String status) {
        var lib = new QuestionnaireLibDO();
        lib.setId(id);
        // This hospital id is what saveQuestionnaireResult returns and writes to the to-do.
        lib.setHospId("h1");
        lib.setName("问卷" + id);
        lib.setType("q1".equals(id) ? SCALE : QUESTIONNAIRE);
        // With status "1" savePatient sends the library, and with "0" it refuses with 129001.
        // resultShow "1" and scoreShow "0" surface as true and false in responses.
        lib.setStatus(status);
        lib.setResultShow("1");
        lib.setScoreShow("0");
        lib.setContentData(CONTENT);
        libMapper.insert(lib);
    }

    private void rule(double min, double max, String result) {
        var rule = new QuestionnaireRuleInfoDO();
        // The id is built from min, so 0 gives "r0.0" and each rule needs a distinct min.
        rule.setId("r" + min);
        rule.setQuesId("q1");
        rule.setMinScore(min);
        rule.setMaxScore(max);
        rule.setResult(result);
        // The detail is the result plus a fixed suffix, matching the detail the first test
        // expects.
        rule.setDetail(result + "说明");
        ruleMapper.insert(rule);
    }

    private void patient(String id, String archiveType) {
        var patient = new PatientsDO();
        patient.setId(id);
        patient.setName("张" + id);
        patient.setWxUserId("wx-" + id);
        patient.setArchiveType(archiveType);
        patientsMapper.insert(patient);
    }

    /** 团队 t1、发送者 doc1 的一次发送 */
    private QuestionnairePatientDO send(String id, String quesId, String patientId, String status, LocalDateTime sendTime) {
        var send = new QuestionnairePatientDO();
        send.setId(id);
        send.setQuesId(quesId);
        send.setPatientId(patientId);
        send.setPatientName("N" + patientId);
        send.setWxUserId("wx-" + patientId);
        send.setTeamId("t1");
        // The event id "e-" plus the id is what eventId filters and event-based submissions look
        // up.
        send.setEventId("e-" + id);
        send.setSender("doc1");
        send.setSendTime(sendTime);
        send.setStatus(status);
        // Saves through the service itself and returns the object, so tests can change fields and
        // call updateById.
        service.save(send);
        return send;
    }

    private void answer(String quesPatientId, String patientId) {
        var info = answer(1, "好", "2");
        // The answer's id equals its send id, so this helper can seed only one answer per send.
        info.setId(quesPatientId);
        info.setQuesPatientId(quesPatientId);
        info.setPatientId(patientId);
        answerMapper.insert(info);
    }

    private void tag(String patientId, String tagLibId, String value, int status) {
        var tag = new TagOperateStatsRecordDO();
        // The id joins the patient and tag library ids, allowing one tag of each kind per patient.
        tag.setId(patientId + tagLibId);
        tag.setPatientId(patientId);
        tag.setTagLibId(tagLibId);
        tag.setTagLibRecordValue(value);
        tag.setStatus(status);
        tagMapper.insert(tag);
    }

    /** p1 先入 t1 后入 t2，p2 在 t2，p3 无团队；发送者 doc1 在 t1 */
    private void patientsAndTeams() {
        patient("p1", null);
        patient("p2", null);
        patient("p3", null);
        patientTeam("p1", "t1", day(0));
        patientTeam("p1", "t2", day(1));
        patientTeam("p2", "t2", day(0));
        member("t1", day(0));
    }

    private void patientTeam(String patientId, String teamId, LocalDateTime createTime) {
        var team = new PatientsTeamDO();
        team.setId(patientId + teamId);
        team.setPatientId(patientId);
        team.setTeamId(teamId);
        // createTime decides which team is the patient's latest.
        team.setCreateTime(createTime);
        patientsTeamMapper.insert(team);
    }

    private void member(String teamId, LocalDateTime time) {
        var member = new TeamMembersDO();
        // The member id equals the team id, so each team can hold only one member row, and that
        // member is doc1.
        member.setId(teamId);
        member.setUserId("doc1");
        member.setTeamId(teamId);
        // These times decide which team is the sender's latest.
        member.setCreateTime(time);
        member.setUpdateTime(time);
        teamMembersMapper.insert(member);
    }

    private void org() {
        var org = new HospitalOrgDO();
        org.setId("h1");
        org.setOrgName("随访医院");
        // The org name becomes the hospital name on message records.
        org.setOrgDomain("fu.org");
        orgMapper.insert(org);
    }

    /** p1 对 q1 的答卷：两个答案（第一个阳性），两项子结果 */
    private QuestionnaireResultReqDTO submit(String quesPatientId, double totalScore) {
        var req = new QuestionnaireResultReqDTO();
        req.setQuesPatientId(quesPatientId);
        req.setPatientId("p1");
        req.setQuesId("q1");
        req.setTotalScore(totalScore);
        // queryQuestionnaireRecordPage sums the score "2,3," to 5.
        req.setResultList(List.of(answer(1, "好", "2"), answer(2, "B,C", "2,3,")));
        req.getResultList().getFirst().setSupplement("睡得少");
        req.getResultList().getFirst().setPositive("1");
        // A mutable list, so a test can drop a sub-result before submitting; resultList is
        // immutable.
        req.setSubResultList(new ArrayList<>(List.of(subResult("ANXIETY", 12.6), subResult("DEPRESSION", 3.0))));
        return req;
    }

    private QuestionnaireResultInfoDO answer(int num, String answer, String score) {
        var info = new QuestionnaireResultInfoDO();
        info.setQuestionNum(num);
        info.setAnswer(answer);
        info.setScore(score);
        return info;
    }

    private QuestionnairePatientResultDO subResult(String type, double score) {
        var subResult = new QuestionnairePatientResultDO();
        subResult.setResultType(type);
        subResult.setScore(score);
        return subResult;
    }

    private SavePatientParamVO single(String patientId, String quesId, String hospId) {
        var vo = new SavePatientParamVO();
        vo.setPatientId(patientId);
        vo.setQuesId(quesId);
        // doc1 is the member seeded in t1 and, in one test, t3.
        vo.setSender("doc1");
        vo.setHospId(hospId);
        return vo;
    }

    private ToDoListRespDTO todo(String eventId, String patientId) {
        var dto = new ToDoListRespDTO();
        dto.setEventId(eventId);
        dto.setPatientId(patientId);
        dto.setPatientName("N" + patientId);
        // The content is q1's library name, and the type matches the to-do that
        // saveQuestionnaireResult records.
        dto.setEventContent("问卷q1");
        dto.setUserId("doc1");
        dto.setType("QUES_POSITIVE");
        return dto;
    }

    private static LocalDateTime day(int n) {
        // A fixed base time keeps send and submit times the same on every run; day(n) shifts it by
        // whole days.
        return LocalDateTime.of(2024, 3, 5, 10, 0).plusDays(n);
    }

    private static QuestionnairePatientReqVO.QuestionnairePatientReqVOBuilder q() {
        return QuestionnairePatientReqVO.builder();
    }

    private List<String> ids(QuestionnairePatientReqVO.QuestionnairePatientReqVOBuilder reqVO) {
        // Reduces the unpaged listByParam result to ids in returned order, so ordering is asserted
        // too.
        return service.listByParam(reqVO.build()).stream().map(QuestionnairePatientDO::getId).toList();
    }

    private List<String> messageIds(QuesMessageRecordParamsVO vo) {
        return service.getMessageRecordByParams(vo).stream().map(record -> record.getId()).toList();
    }

    /** 每行各列以 | 连接，按连接结果排序 */
    private List<String> rows(String columns, String from, Object... args) {
        // args bind any ? placeholders inside from. CONCAT_WS skips NULL columns, and ORDER BY 1
        // sorts the joined strings.
        return jdbcTemplate.queryForList("SELECT CONCAT_WS('|', " + columns + ") FROM " + from + " ORDER BY 1", String.class, args);
    }

    private int code(Executable executable) {
        // Fails the test unless a ServiceException is thrown.
        return assertThrows(ServiceException.class, executable).getCode();
    }
}
