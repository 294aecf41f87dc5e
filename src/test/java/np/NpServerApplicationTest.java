/*
 * Smoke test that the full application context starts against the test database. Each of 24
 * service types must resolve to a bean, and the schema must hold exactly 23 tables.
 */
package np;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.annotation.Resource;

import java.util.List;

import np.module.base.service.event.PatientsWxTodoRecordService;
import np.module.base.service.hospital.HospitalDeptService;
import np.module.base.service.hospital.HospitalOrgService;
import np.module.base.service.hospital.HospitalUserDeptService;
import np.module.base.service.hospital.HospitalUserService;
import np.module.base.service.hospital.HospitalUserWxUserService;
import np.module.base.service.microProgram.education.EducationWardRefService;
import np.module.base.service.patient.PatientInHospRecordService;
import np.module.base.service.patient.PatientsService;
import np.module.base.service.patient.PatientsTeamService;
import np.module.base.service.patient.PatientsWxUsersService;
import np.module.base.service.questionnaire.QuestionnaireAssessmentRecordService;
import np.module.base.service.questionnaire.QuestionnaireLibService;
import np.module.base.service.questionnaire.QuestionnairePatientResultService;
import np.module.base.service.questionnaire.QuestionnairePatientService;
import np.module.base.service.questionnaire.QuestionnaireResultInfoService;
import np.module.base.service.questionnaire.QuestionnaireRuleInfoService;
import np.module.base.service.questionnaire.QuestionnaireStatsRecordService;
import np.module.base.service.record.RecordService;
import np.module.base.service.role.RoleDictService;
import np.module.base.service.tag.TagLibService;
import np.module.base.service.tag.TagOperateStatsRecordService;
import np.module.base.service.team.TeamMembersService;
import np.module.base.service.team.TeamService;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

/**
 * Extends DbTestSupport, so the tables are already emptied when the test runs; the check below
 * counts tables, not rows.
 */
class NpServerApplicationTest extends DbTestSupport {

    /**
     * Injected so the test can look beans up by type.
     */
    @Resource
    private ApplicationContext context;

    /**
     * A quick first check that the wiring and the schema match the services the other test classes
     * drive.
     */
    @Test
    void contextStartsWithEveryServiceAndTheSchema() {
        // ApplicationContext.getBean(Class) throws when no bean matches the type or when more than
        // one does, so a missing or ambiguous service fails the test; the returned beans are not
        // used.
        List.of(HospitalUserService.class, QuestionnaireLibService.class, QuestionnairePatientService.class,
                HospitalOrgService.class, HospitalDeptService.class, HospitalUserDeptService.class,
                HospitalUserWxUserService.class, TeamService.class, TeamMembersService.class, PatientsService.class,
                PatientsTeamService.class, PatientsWxUsersService.class, PatientInHospRecordService.class,
                EducationWardRefService.class, TagLibService.class, TagOperateStatsRecordService.class,
                RoleDictService.class, QuestionnaireRuleInfoService.class, QuestionnaireResultInfoService.class,
                QuestionnairePatientResultService.class, QuestionnaireAssessmentRecordService.class,
                QuestionnaireStatsRecordService.class, PatientsWxTodoRecordService.class, RecordService.class)
                .forEach(context::getBean);
        // SHOW TABLES lists the tables of the connected database, so adding or dropping an entity
        // table changes this count and must be matched here; clearing deletes rows but keeps the
        // tables.
        assertEquals(23, jdbcTemplate.queryForList("SHOW TABLES", String.class).size());
    }
}
