/*
 * Integration tests for HospitalUserService against the real schema. Each test inserts rows
 * through the MyBatis-Plus mappers using the private builders at the bottom, then asserts what the
 * service returns or writes. The cases cover user lookups by several kinds of key, partial
 * updates, the department tree, role-scoped listings, reading the login from the security context,
 * and patient and tag queries. Rows are committed, and DbTestSupport empties every table before
 * each test.
 */
package np.module.base.service.hospital;

import static java.util.stream.Collectors.toSet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import jakarta.annotation.Resource;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import np.DbTestSupport;
import np.framework.common.exception.ServiceException;
import np.module.base.api.hospital.dto.req.HospitalUserReqDTO;
import np.module.base.api.hospital.dto.resp.UserLoginInfoRespDTO;
import np.module.base.api.hospital.dto.resp.UserRespDTO;
import np.module.base.api.user.dto.UserStructureRespDTO;
import np.module.base.dal.dataobject.hospital.HospitalDeptDO;
import np.module.base.dal.dataobject.hospital.HospitalOrgDO;
import np.module.base.dal.dataobject.hospital.HospitalUserDO;
import np.module.base.dal.dataobject.hospital.HospitalUserWxUserDO;
import np.module.base.dal.dataobject.patient.PatientsDO;
import np.module.base.dal.dataobject.role.RoleDictDO;
import np.module.base.dal.dataobject.tag.TagLibDO;
import np.module.base.dal.dataobject.tag.TagLibRecordDO;
import np.module.base.dal.dataobject.tag.TagOperateStatsRecordDO;
import np.module.base.dal.dataobject.team.TeamMembersDO;
import np.module.base.dal.mysql.hospital.HospitalDeptMapper;
import np.module.base.dal.mysql.hospital.HospitalOrgMapper;
import np.module.base.dal.mysql.hospital.HospitalUserMapper;
import np.module.base.dal.mysql.hospital.HospitalUserWxUserMapper;
import np.module.base.dal.mysql.patient.PatientsMapper;
import np.module.base.dal.mysql.role.RoleDictMapper;
import np.module.base.dal.mysql.tag.TagLibMapper;
import np.module.base.dal.mysql.tag.TagLibRecordMapper;
import np.module.base.dal.mysql.tag.TagOperateStatsRecordMapper;
import np.module.base.dal.mysql.team.TeamMembersMapper;

import org.junit.jupiter.api.Test;

class HospitalUserServiceImplTest extends DbTestSupport {

    @Resource
    private HospitalUserService service;
    @Resource
    private HospitalUserMapper userMapper;
    @Resource
    private HospitalDeptMapper deptMapper;
    @Resource
    private HospitalOrgMapper orgMapper;
    @Resource
    private HospitalUserWxUserMapper userWxMapper;
    @Resource
    private PatientsMapper patientsMapper;
    @Resource
    private RoleDictMapper roleMapper;
    @Resource
    private TeamMembersMapper membersMapper;
    @Resource
    private TagLibMapper tagLibMapper;
    @Resource
    private TagLibRecordMapper tagRecordMapper;
    @Resource
    private TagOperateStatsRecordMapper tagStatsMapper;

    /**
     * Counter for the ids of role, member, link and stats rows; JUnit's default per-method
     * lifecycle gives each test a fresh instance, so it restarts at 0 just as the tables are
     * emptied.
     */
    private int seq;

    @Test
    void lookupsFindUsersByHospitalIdsUserIdsAndWechatIds() {
        // u1 and u4 are enabled in h1, u2 is disabled in h1 and u3 is enabled in h2; u4's wechat
        // id is changed to a numeric-looking string so that lookups must also match it there.
        user("u1", 1001L, "张三", null);
        user("u2", 1002L, "李四", null, "h1", "0");
        user("u3", 1003L, "王五", null, "h2", "1");
        HospitalUserDO u4 = user("u4", 1004L, "赵六", null);
        u4.setWechatId("13800");
        userMapper.updateById(u4);
        // The hospital lookup keeps disabled u2 but not u3 of h2; ids() sorts, so result order is
        // not checked.
        assertEquals(List.of("u1", "u2", "u4"), ids(service.getUsersByHospitalId("h1")));
        assertEquals(List.of("u1", "u2"), ids(service.getUserInIDsAndHospId(List.of("u1", "u2", "u3"), "h1")));
        // Only status "1" users count here, so u2 drops out.
        assertEquals(List.of("u1", "u4"), ids(service.getAbleUserByHospId("h1")));
        assertEquals("u3", service.getUserByWechatId("wx-u3", "h2").getId());
        // getUserById accepts the numeric userId as text, the row id or the wechat id; "13800"
        // resolves to u4 through its wechat id, not as a userId.
        List.of("1001", "u1", "wx-u1").forEach(key -> assertEquals("u1", service.getUserById(key).getId()));
        assertEquals("u4", service.getUserById("13800").getId());
        // The detail lookup also accepts userId text, and an unknown key gives null rather than an
        // exception.
        UserRespDTO detail = service.getUserDetail("1001");
        assertEquals(List.of("u1", "张三", 1001L, "wx-u1"), List.of(detail.getId(), detail.getName(), detail.getUserId(), detail.getWechatId()));
        assertNull(service.getUserDetail("nobody"));
        // 停用的 u2、别院的 u3 不在其中；u1 按 id 和 userId 各出现一次
        Map<String, HospitalUserDO> map = service.mapInIDsAndHospId(List.of("u1", "1001", "1002", "u3", "1004"), "h1");
        // Disabled u2 ("1002") and u3 of h2 are absent, and "1004" finds u4 by its userId.
        assertEquals(Set.of("u1", "1001", "1004"), map.keySet());
        assertEquals(List.of("u1", "u4"), List.of(map.get("1001").getId(), map.get("1004").getId()));
        HospitalUserReqDTO req = new HospitalUserReqDTO();
        // The values are row ids, and the hospital is not applied here, so u3 from h2 comes back.
        req.setUserIdList(List.of("u1", "u3"));
        assertEquals(List.of("u1", "u3"), ids(service.getHospitalUserList(req)));
        assertEquals(Set.of("张三", "王五"), service.listByParams(req).stream().map(UserRespDTO::getName).collect(toSet()));
        req = new HospitalUserReqDTO();
        req.setWechatIdList(List.of("wx-u2"));
        assertEquals(Set.of("u2"), respIds(service.listByParams(req)));
        // An empty request yields an empty list rather than every user.
        assertTrue(service.listByParams(new HospitalUserReqDTO()).isEmpty());
        // getTotal counts disabled u2 too: u1, u2 and u4 give 3, and page 1 of size 2 holds 2 of
        // those 3.
        assertEquals(3, service.getTotal("h1"));
        Page<HospitalUserDO> page = service.getPageList("h1", new Page<>(1, 2));
        assertEquals(List.of(3L, 2), List.of(page.getTotal(), page.getRecords().size()));
    }

    @Test
    void updatesWriteTheUserRows() {
        HospitalUserDO u1 = user("u1", 1001L, "张三", "d1");
        HospitalUserDO u2 = user("u2", 1002L, "李四", "d1");
        u1.setDepartment("d2");
        u2.setDepartment("d3");
        // Writes each user's new department by row id.
        service.updateBatchInId(List.of(u1, u2));
        HospitalUserDO change = new HospitalUserDO();
        change.setId("u1");
        change.setName("张三丰");
        // change carries only id and name; the asserts show department d2 and status "1" survive,
        // so null fields leave stored values as they are.
        service.updateUser(change);
        service.changeUserStatus("u2", "0");
        HospitalUserDO r = userMapper.selectById("u1");
        assertEquals(List.of("张三丰", "d2", "1"), List.of(r.getName(), r.getDepartment(), r.getStatus()));
        r = userMapper.selectById("u2");
        assertEquals(List.of("李四", "d3", "0"), List.of(r.getName(), r.getDepartment(), r.getStatus()));
    }

    @Test
    void userTreeNestsDepartmentsAndRehomesUsers() {
        org("h1", "第一医院");
        // Departments link to their parents by wechatId, not by row id: d2, d3 and d5 hang under
        // d1 (wechatId "1", parent "0"), d4 hangs under d2 and d7 under d5, while d6 points at a
        // parent 99 that does not exist.
        dept("d1", "1", "0", "", 1);
        dept("d2", "2", "1", "内科", 2);
        dept("d3", "3", "1", "外科", 1);
        dept("d4", "4", "2", "心内科", 1);
        dept("d5", "5", "1", "空科室", 3);
        dept("d7", "7", "5", "空子科", 1);
        dept("d6", "6", "99", "孤立科室", 4);
        // u3 sits in the detached d6, u4 has no department, u5 names a department that does not
        // exist, and u6 belongs to h2.
        user("u1", 1001L, "张三", "d4");
        user("u2", 1002L, "李四", "d3");
        user("u3", 1003L, "王五", "d6");
        user("u4", 1004L, "张六", null);
        user("u5", 1005L, "钱七", "d9");
        user("u6", 1006L, "孙八", "d3", "h2", "1");
        List<UserStructureRespDTO> tree = service.userTree("h1", null, null, null);
        // The root department's empty name gives way to the organisation name, and u6 of h2 is not
        // in the tree.
        assertEquals(List.of("第一医院"), names(tree));
        UserStructureRespDTO root = tree.getFirst();
        // Users with no department, or whose department cannot be reached from the root, are
        // placed directly on the root node.
        assertEquals(Set.of("u3", "u4", "u5"), userIds(root));
        // Children follow deptOrder (外科 1 before 内科 2); 空科室 and its child hold no users and do not
        // appear, and 孤立科室 never attaches.
        assertEquals(List.of("外科", "内科"), names(root.getDepartments()));
        assertEquals(Set.of("u2"), userIds(root.getDepartments().getFirst()));
        List<UserStructureRespDTO> inner = root.getDepartments().get(1).getDepartments();
        assertEquals(List.of("心内科"), names(inner));
        assertEquals(Set.of("u1"), userIds(inner.getFirst()));
        member("t1", "u1");
        member("t1", "u3");
        // A team id limits the tree to that team's members; treeUserIds walks every level to
        // collect them.
        assertEquals(Set.of("u1", "u3"), treeUserIds(service.userTree("h1", "t1", null, null)));
        // The keyword matches names by substring, so the two names containing 张 remain.
        assertEquals(Set.of("u1", "u4"), treeUserIds(service.userTree("h1", null, null, "张")));
        // type "user" 及无根部门的树：全部用户在以机构命名的节点下
        deptMapper.deleteById("d1");
        // Both types give the same single node, whose departId is the hospital id.
        for (String type : List.of("user", "depart")) {
            tree = service.userTree("h1", null, type, null);
            assertEquals(List.of("h1:第一医院"), tree.stream().map(n -> n.getDepartId() + ":" + n.getDepartName()).toList());
            assertEquals(Set.of("u1", "u2", "u3", "u4", "u5"), userIds(tree.getFirst()));
        }
    }

    @Test
    void listByHospIdAndKeywordScopesUsersByLoginRole() {
        user("a1", 1001L, "管理员", null);
        user("m1", 1002L, "组长", null);
        user("s1", 1003L, "组员甲", null);
        user("s2", 1004L, "组员乙", null);
        user("x1", 1005L, "组员丙", null, "h2", "1");
        // s2 gets no role row, and every user but x1 is in h1.
        role("a1", "sys_admin", null);
        role("m1", "team_manager", null);
        role("s1", "team_member", null);
        member("t1", "m1");
        member("t1", "s1");
        member("t2", "s2");
        login(1001L, "a1");
        // The sys_admin sees every h1 user in this order, and s2, which has no role row, is
        // reported as team_member.
        assertEquals(List.of("a1:sys_admin", "m1:team_manager", "s1:team_member", "s2:team_member"), service.listByHospIdAndKeyword("h1", null)
                .stream().map(u -> u.getId() + ":" + u.getAuthIdentity()).toList());
        assertEquals(Set.of("s1", "s2"), respIds(service.listByHospIdAndKeyword("h1", "组员")));
        login(1002L, "m1");
        // A team_manager sees the members of its own team t1, itself included, but not s2 of t2.
        assertEquals(Set.of("m1", "s1"), respIds(service.listByHospIdAndKeyword("h1", null)));
        // With a null uid the login is found by userId 1003, which is s1; a team_member sees only
        // itself.
        login(1003L, null);
        assertEquals(Set.of("s1"), respIds(service.listByHospIdAndKeyword("h1", null)));
        // 无角色的 s2 看不到任何人
        login(1004L, null);
        assertEquals(Set.of(), respIds(service.listByHospIdAndKeyword("h1", null)));
    }

    @Test
    void loginUserInfoAuthAndSuperAdminReadTheSecurityContext() {
        user("u1", 1001L, "张三", null);
        user("a1", 2001L, "管理员", null);
        role("u1", "team_member", "a,b");
        role("a1", "sys_admin", null);
        member("t1", "u1");
        member("t2", "u1");
        member("t3", "a1");
        // Nothing is in the security context yet, so the check fails with code 401.
        assertEquals(401, assertThrows(ServiceException.class, service::isLoginUserSuperAdmin).getCode());
        login(2001L, "u1");
        // With both given, uid u1 wins over id 2001, which belongs to a1.
        UserLoginInfoRespDTO info = service.getLoginUserInfo();
        assertEquals(List.of("u1", "张三", "team_member"), List.of(info.getId(), info.getName(), info.getRole()));
        login(1001L, null);
        info = service.getLoginUserAuth();
        assertEquals(List.of("u1", 1001L, "team_member"), List.of(info.getId(), info.getUserId(), info.getRole()));
        // The team list starts with "-1" before the user's own teams; afterMinusOne checks that
        // entry and sorts the rest.
        assertEquals(List.of("t1", "t2"), afterMinusOne(info.getTeamIds()));
        assertFalse(service.isLoginUserSuperAdmin());
        login(2001L, null);
        info = service.getLoginUserAuth();
        assertEquals("sys_admin", info.getRole());
        // A sys_admin gets no team list at all.
        assertNull(info.getTeamIds());
        assertTrue(service.isLoginUserSuperAdmin());
        login(9999L, null);
        // A numeric id that matches no user also yields 401.
        assertEquals(401, assertThrows(ServiceException.class, service::isLoginUserSuperAdmin).getCode());
    }

    @Test
    void getLoginInfoByIdGivesAuthsRoleDepartmentAndTeams() {
        dept("d1", "1", "0", "内科", 1);
        user("u1", 1001L, "张三", "d1");
        user("a1", 2001L, "管理员", "d9");
        role("u1", "team_member", "a,b");
        role("a1", "sys_admin", "all");
        member("t1", "u1");
        // u1 joins t1 twice, yet teamIds is expected to list t1 once.
        member("t1", "u1");
        member("t2", "u1");
        // The row id and the userId as text find the same user, and auths "a,b" is split at the
        // comma.
        for (String id : List.of("u1", "1001")) {
            UserLoginInfoRespDTO info = service.getLoginInfoById(id);
            assertEquals(List.of("u1", "team_member", "内科", List.of("a", "b")),
                    List.of(info.getId(), info.getRole(), info.getDepartmentName(), info.getAuthList()));
            assertEquals(List.of("t1", "t2"), afterMinusOne(info.getTeamIds()));
        }
        UserLoginInfoRespDTO admin = service.getLoginInfoById("2001");
        assertEquals(List.of("a1", "sys_admin", List.of("all")), List.of(admin.getId(), admin.getRole(), admin.getAuthList()));
        // a1's department d9 does not exist, so there is no department name, and sys_admin again
        // gets null teamIds.
        assertNull(admin.getDepartmentName());
        assertNull(admin.getTeamIds());
    }

    @Test
    void getUserDataScopeDeptIdsGivesTheUsersTeamIds() {
        user("u1", 1001L, "张三", null);
        member("t1", "u1");
        member("t2", "u1");
        member("t3", "u2");
        // The lookup uses the numeric userId; t3 belongs to u2, and unlike the login team lists
        // there is no "-1" entry here.
        assertEquals(Set.of("t1", "t2"), service.getUserDataScopeDeptIds(1001L));
    }

    @Test
    void getPatientsOfLinkedWxUsersFiltersByName() {
        // Patients are reached through link rows from a hospital user to wx user ids, then through
        // each patient's wxUserId.
        link("u1", "wx1");
        link("u1", "wx2");
        link("u2", "wx3");
        patient("p1", "张三", "wx1");
        patient("p2", "张小明", "wx2");
        patient("p3", "张大", "wx3");
        assertEquals(Set.of("p1", "p2"), service.getPatients("u1", null).stream().map(p -> p.getId()).collect(toSet()));
        // The name filter matches by substring and leaves only p2; its id, name and wxUserId are
        // all filled.
        List<String> found = service.getPatients("u1", "小").stream().map(p -> p.getId() + ":" + p.getName() + ":" + p.getWxUserId()).toList();
        assertEquals(List.of("p2:张小明:wx2"), found);
        // A user with no links gives an empty list, not null.
        assertTrue(service.getPatients("u9", null).isEmpty());
    }

    @Test
    void getPatientTagLeavesOutBaseArchiveTags() {
        patient("p1", "张三", "wx1");
        // T2 is flagged as a base-archive tag lib with "1", and T1 is not.
        tagLib("T1", "0");
        tagLib("T2", "1");
        tag("p1", "T1", "r1", "高血压");
        tag("p1", "T2", "r2", "男");
        tag("p1", "TX", "r3", "自定义");
        tag("p2", "T1", "r4", "糖尿病");
        // T2's tag is left out; TX has no tag lib row at all and is still returned, and p2's tag
        // stays with p2.
        assertEquals(Set.of("高血压", "自定义"), service.getPatientTag("p1").stream().map(TagLibRecordDO::getName).collect(toSet()));
        assertTrue(service.getPatientTag("p9").isEmpty());
    }

    /**
     * Defaults to hospital h1 and status "1", the value the enabled-user lookups keep.
     */
    private HospitalUserDO user(String id, Long userId, String name, String dept) {
        return user(id, userId, name, dept, "h1", "1");
    }

    private HospitalUserDO user(String id, Long userId, String name, String dept, String hospId, String status) {
        HospitalUserDO u = new HospitalUserDO();
        u.setId(id);
        u.setUserId(userId);
        u.setName(name);
        u.setDepartment(dept);
        u.setHospId(hospId);
        u.setStatus(status);
        // Every user gets wechat id "wx-" plus its row id, which the wechat lookups above rely on.
        u.setWechatId("wx-" + id);
        userMapper.insert(u);
        return u;
    }

    private void org(String id, String name) {
        HospitalOrgDO o = new HospitalOrgDO();
        o.setId(id);
        o.setOrgName(name);
        orgMapper.insert(o);
    }

    /**
     * Every department goes to h1; its wechatId is the key that other departments' parentId points
     * at.
     */
    private void dept(String id, String wechatId, String parentId, String name, int order) {
        HospitalDeptDO d = new HospitalDeptDO();
        d.setId(id);
        d.setHospId("h1");
        d.setWechatId(wechatId);
        d.setParentId(parentId);
        d.setName(name);
        d.setDeptOrder(order);
        deptMapper.insert(d);
    }

    private void role(String userId, String roleType, String auths) {
        RoleDictDO r = new RoleDictDO();
        r.setId("r" + ++seq);
        r.setUserId(userId);
        r.setRoleType(roleType);
        r.setAuths(auths);
        roleMapper.insert(r);
    }

    private void member(String teamId, String userId) {
        TeamMembersDO m = new TeamMembersDO();
        m.setId("m" + ++seq);
        m.setTeamId(teamId);
        m.setUserId(userId);
        membersMapper.insert(m);
    }

    private void link(String userId, String wxUserId) {
        HospitalUserWxUserDO l = new HospitalUserWxUserDO();
        l.setId("l" + ++seq);
        l.setUserId(userId);
        l.setPatientsUserId(wxUserId);
        userWxMapper.insert(l);
    }

    private void patient(String id, String name, String wxUserId) {
        PatientsDO p = new PatientsDO();
        p.setId(id);
        p.setName(name);
        p.setWxUserId(wxUserId);
        p.setArchiveType("NO_ARCHIVED");
        patientsMapper.insert(p);
    }

    private void tagLib(String id, String isBaseArchive) {
        TagLibDO t = new TagLibDO();
        t.setId(id);
        t.setIsBaseArchive(isBaseArchive);
        tagLibMapper.insert(t);
    }

    /**
     * Each tag needs two rows: a tag record whose parentCode is the lib id, and a stats row with
     * status 1 that ties the record and the lib to the patient.
     */
    private void tag(String patientId, String tagLibId, String recordId, String name) {
        TagLibRecordDO r = new TagLibRecordDO();
        r.setId(recordId);
        r.setParentCode(tagLibId);
        r.setName(name);
        tagRecordMapper.insert(r);
        TagOperateStatsRecordDO s = new TagOperateStatsRecordDO();
        s.setId("s" + ++seq);
        s.setPatientId(patientId);
        s.setTagLibId(tagLibId);
        s.setTagLibRecordId(recordId);
        s.setStatus(1);
        tagStatsMapper.insert(s);
    }

    /**
     * Sorted so the assertions ignore the order the service returns.
     */
    private static List<String> ids(List<HospitalUserDO> users) {
        return users.stream().map(HospitalUserDO::getId).sorted().toList();
    }

    /**
     * Fails unless the first entry is "-1", then returns the remaining team ids sorted.
     */
    private static List<String> afterMinusOne(List<String> teamIds) {
        assertEquals("-1", teamIds.getFirst());
        return teamIds.subList(1, teamIds.size()).stream().sorted().toList();
    }

    private static Set<String> respIds(List<UserRespDTO> users) {
        return users.stream().map(UserRespDTO::getId).collect(toSet());
    }

    private static List<String> names(List<UserStructureRespDTO> nodes) {
        return nodes.stream().map(UserStructureRespDTO::getDepartName).toList();
    }

    private static Set<String> userIds(UserStructureRespDTO node) {
        return node.getUsers().stream().map(UserStructureRespDTO.UserSimple::getId).collect(toSet());
    }

    /**
     * Recurses through child departments, treating null children as none, and gathers the users of
     * every level.
     */
    private static Set<String> treeUserIds(List<UserStructureRespDTO> nodes) {
        Set<String> ids = new HashSet<>();
        nodes.forEach(n -> {
            ids.addAll(userIds(n));
            ids.addAll(treeUserIds(n.getDepartments() == null ? List.of() : n.getDepartments()));
        });
        return ids;
    }
}
