/*
 * Hospital staff user services over the user table: lookups by id, WeChat id, hospital and status,
 * a department/user tree, and the logged-in user's profile, role and visible teams. userTree
 * builds parent-to-children department nodes, links them from the "0" root through dgDepart, puts
 * users whose department is outside that tree under the WeChat-id "1" root (or a new organisation
 * node), then prunes empty branches with clearEmptyDept. getLoginUserInfo resolves the security
 * context's user through getUserById and attaches the role. listByHospIdAndKeyword,
 * getLoginUserAuth and isLoginUserSuperAdmin build on it. The patient and tag lookups join linked
 * patient accounts and tag records through the other services.
 */
package np.module.base.service.hospital;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import jodd.util.StringUtil;

import np.framework.common.exception.util.ServiceExceptionUtil;
import np.framework.common.util.object.BeanUtils;
import np.framework.security.core.LoginUser;
import np.framework.security.core.util.SecurityFrameworkUtils;
import np.module.base.api.hospital.dto.req.HospitalUserReqDTO;
import np.module.base.api.hospital.dto.resp.UserLoginInfoRespDTO;
import np.module.base.api.hospital.dto.resp.UserRespDTO;
import np.module.base.api.patient.dto.req.PatientReqDTO;
import np.module.base.api.patient.dto.resp.PatientRespDTO;
import np.module.base.api.tag.dto.req.TagLibRecordReqDTO;
import np.module.base.api.tag.dto.req.TagOperateStatsRecordReqDTO;
import np.module.base.api.team.dto.req.TeamMemberReqDTO;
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
import np.module.base.dal.mysql.hospital.HospitalUserMapper;
import np.module.base.dal.mysql.patient.PatientsMapper;
import np.module.base.dal.mysql.tag.TagLibRecordMapper;
import np.module.base.dal.mysql.team.TeamMembersMapper;
import np.module.base.enums.hospital.StatusEnum;
import np.module.base.enums.role.RoleTypeEnum;
import np.module.base.service.patient.PatientsService;
import np.module.base.service.role.RoleDictService;
import np.module.base.service.tag.TagLibService;
import np.module.base.service.tag.TagOperateStatsRecordService;
import np.module.base.service.team.TeamMembersService;
import np.module.base.service.team.TeamService;
import np.module.system.enums.ErrorCodeConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * @Classname HospitalUserServiceImpl
 * @Description 系统服务-用户领域服务实现
 */
@Service
public class HospitalUserServiceImpl extends ServiceImpl<HospitalUserMapper, HospitalUserDO> implements HospitalUserService {
    private static final Logger log = LoggerFactory.getLogger(HospitalUserServiceImpl.class);

    @Resource
    private HospitalUserMapper hospitalUserMapper;

    @Resource
    private TeamMembersMapper teamMembersMapper;

    @Resource
    private TeamService teamService;

    @Resource
    private PatientsMapper patientsMapper;
    @Resource
    private PatientsService patientsService;

    @Resource
    private TagLibRecordMapper tagLibRecordMapper;
    @Resource
    private TagOperateStatsRecordService tagOperateStatsRecordService;

    @Resource
    private TagLibService tagLibService;

    /**
     * Supplies the department list that userTree turns into nodes; userDeptService below supplies
     * the department-to-user mapping those nodes receive.
     */
    @Resource
    private HospitalDeptService departmentService;

    @Resource
    private HospitalUserDeptService userDeptService;

    @Resource
    private HospitalUserWxUserService hospitalUserWxUserService;
    @Resource
    private RoleDictService roleDictService;
    @Resource
    private TeamMembersService teamMembersService;

    @Resource
    private HospitalOrgService orgService;
    @Override
    public List<HospitalUserDO> getUsersByHospitalId(String hospitalId) {
        QueryWrapper<HospitalUserDO> hospUserQuery = new QueryWrapper<>();
        // A null hospitalId drops the hospital condition, so every user row is returned; an empty
        // string is still used as a filter.
        hospUserQuery.lambda().eq(hospitalId!=null,HospitalUserDO::getHospId, hospitalId);
        return this.list(hospUserQuery);
    }

    @Override
    public void updateUser(HospitalUserDO updateReqDTO) {
        hospitalUserMapper.updateById(updateReqDTO);
    }


    @Override
    public void changeUserStatus(String userId, String status) {
        // With a null entity, only the status column set here is written; an id that matches no
        // row changes nothing and raises no error.
        update(null, new UpdateWrapper<HospitalUserDO>().lambda()
                .eq(HospitalUserDO::getId, userId)
                .set(HospitalUserDO::getStatus, status));
    }

    /**
     * 根据id查询用户
     *
     * @param ids
     * @return
     */
    @Override
    public List<HospitalUserDO> getUserInIDsAndHospId(List<String> ids, String hospId) {
        // Returns a fresh empty list without querying when no ids are given.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        // Unlike mapInIDsAndHospId, the hospital condition here is always applied, even when
        // hospId is null.
        LambdaQueryWrapper<HospitalUserDO> userWrapper = new QueryWrapper<HospitalUserDO>().lambda()
                .eq(HospitalUserDO::getHospId,hospId);
        userWrapper.in(HospitalUserDO::getId, ids);
        return this.list(userWrapper);
    }

    @Override
    public Map<String, HospitalUserDO> mapInIDsAndHospId(List<String> ids, String hospId) {
        // Only enabled users are considered; the hospital condition is skipped when hospId is null
        // or empty.
        LambdaQueryWrapper<HospitalUserDO> userWrapper = new QueryWrapper<HospitalUserDO>().lambda()
                .eq(hospId != null && !"".equals(hospId), HospitalUserDO::getHospId, hospId)
                .eq(HospitalUserDO::getStatus,  StatusEnum.ENABLE.getStatus());
        List<Long> userIds = new ArrayList<>();
        // ids must not be null. When it is empty, no id condition is added and all enabled users
        // of the hospital are read, but the map stays empty because neither contains check below
        // can match.
        if(!ids.isEmpty()){
            ids.forEach(s ->{
                try {
                    // Numeric entries are also tried as userId values. For ids ["12","u-a"] the
                    // query becomes (user_id IN (12) OR id IN ("12","u-a")).
                    userIds.add(Long.parseLong(s));
                }catch (NumberFormatException e) {/*异常忽略*/}
            });
            if (!userIds.isEmpty()) {
                userWrapper.and(wrapper -> wrapper.in(HospitalUserDO::getUserId, userIds)
                        .or().in(HospitalUserDO::getId, ids));
            } else {
                userWrapper.in(HospitalUserDO::getId, ids);
            }
        }
        Map<String, HospitalUserDO> hospitalUserMap = new HashMap<>();
        this.list(userWrapper).forEach(hudo -> {
            // A row can be stored twice, once under its id and once under its userId as a string,
            // depending on which requested value matched it.
            if(ids.contains(hudo.getId())){
                hospitalUserMap.put(hudo.getId(), hudo);
            }
            if(userIds.contains(hudo.getUserId())){
                hospitalUserMap.put(String.valueOf(hudo.getUserId()), hudo);
            }
        });
        return hospitalUserMap;
    }
    /**
     * 根据微信id，医院id查询用户
     *
     * @param hospitalId
     * @return
     */
    @Override
    public HospitalUserDO getUserByWechatId(String wechatId, String hospitalId) {
        QueryWrapper<HospitalUserDO> hospUserQuery = new QueryWrapper<>();
        hospUserQuery.lambda().eq(hospitalId != null && !"".equals(hospitalId), HospitalUserDO::getHospId, hospitalId)
                .eq(HospitalUserDO::getWechatId, wechatId);
        List<HospitalUserDO> users = this.list(hospUserQuery);
        // Throws IndexOutOfBoundsException when no user has that WeChat id; with several matches
        // the first row the query returns is used.
        return users.get(0);
    }

    @Override
    public void updateBatchInId(List<HospitalUserDO> users) {
        this.updateBatchById(users);
    }

    @Override
    public List<HospitalUserDO> getAbleUserByHospId(String hospId) {
        // Both conditions always apply, so only enabled users of exactly this hospital are listed.
        LambdaQueryWrapper<HospitalUserDO> userWrapper = new QueryWrapper<HospitalUserDO>().lambda()
                .eq(HospitalUserDO::getHospId,hospId)
                .eq(HospitalUserDO::getStatus,StatusEnum.ENABLE.getStatus());
        return this.list(userWrapper);
    }

    @Override
    public List<UserStructureRespDTO> userTree(String hospId, String teamId, String type,String keyword) {
        // The organisation's id and name label the flat "user" result and any root node created
        // below, so it must resolve for those paths.
        HospitalOrgDO org = orgService.getHospitalOrg(hospId);
        Set<String> userIds = new HashSet<>();
        // With no teamId the id set stays empty; otherwise it holds the distinct user ids of that
        // team's members.
        if(teamId != null && !teamId.isEmpty() ) {
            userIds = teamMembersService.getMembersByTeamId(teamId)
                    .stream().map(TeamMembersDO::getUserId)
                    .collect(Collectors.toSet());
        }

        // Keys are department ids, values are the users found in that department for the given
        // ids, keyword and hospital.
        Map<String, List<UserStructureRespDTO.UserSimple>> deptUserMap = userDeptService.mapDeptIdInUserIds(userIds.stream().toList(),keyword,hospId);

        // The "user" type skips the department tree and returns one node holding every matched
        // user from all departments.
        if("user".equals(type)){
            UserStructureRespDTO userStructureRespDTO = new UserStructureRespDTO();
            userStructureRespDTO.setUsers(deptUserMap.values().stream().flatMap(List::stream).toList());
            userStructureRespDTO.setDepartId(org.getId());
            userStructureRespDTO.setDepartName(org.getOrgName());
            return List.of(userStructureRespDTO);
        }
        // Each department becomes a node grouped under its parentId; dgDepart later finds children
        // by a node's deptWechatId, so parentId is compared against the parent's WeChat id.
        List<HospitalDeptDO> deptList = departmentService.listByHospId(hospId);//部门列表
        Set<String> departIds = new HashSet<>();
        Map<String, List<UserStructureRespDTO>> userRespMap = new HashMap<>();

        //生成结构
        deptList.stream().forEach(hddo->{
            // Creates the child list the first time a parentId is seen so the add below always has
            // a target.
            if(!userRespMap.containsKey(hddo.getParentId())){
                userRespMap.put(hddo.getParentId(), new ArrayList<>());
            }

            UserStructureRespDTO dept = new UserStructureRespDTO();
                dept.setDepartId(hddo.getId());
                dept.setDeptWechatId(hddo.getWechatId());
                dept.setType("depart");
                dept.setDepartOrder(hddo.getDeptOrder());
                dept.setUsers(new ArrayList<>());
                dept.setDepartments(new ArrayList<>());
            // A department whose WeChat id is "1" and whose name is blank is labelled with the
            // organisation name.
            if ("1".equals(hddo.getWechatId()) && (hddo.getName()==null||hddo.getName().isEmpty())) {
                dept.setDepartName(org.getOrgName());
            }else{
                dept.setDepartName(hddo.getName());
            }
            userRespMap.get(hddo.getParentId()).add(dept);
            departIds.add(hddo.getId());
        });

        // "0" is the parent key of top-level departments. Example: A (wechatId "1", parentId "0")
        // and B (parentId "1") give [A] with B under A. The returned list is the map's own list
        // and is null when no department has parent "0".
        List<UserStructureRespDTO> deptStructureList = dgDepart("0",departIds,userRespMap,deptUserMap);
        if (deptStructureList == null) {
            deptStructureList = new ArrayList<>();
        }

        // =========================================================
        // 处理用户有部门但部门ID不在部门树中的情况
        // =========================================================

        // 1. 提取所有已存在的部门ID
        Set<String> existingDeptIds = new HashSet<>();
        // Only departments reachable from "0" are collected, so users of departments whose parent
        // chain never reaches "0" count as extra below.
        collectDeptIds(deptStructureList, existingDeptIds);

        // 2. 找出 deptUserMap 中所有“多余”的用户
        List<UserStructureRespDTO.UserSimple> extraUsers = deptUserMap.entrySet().stream()
                .filter(entry -> !existingDeptIds.contains(entry.getKey())) // key是部门ID，不在现有部门树中
                .map(Map.Entry::getValue) // 获取用户列表
                .flatMap(List::stream)    // 展平
                .collect(Collectors.toList());

        // Extra users are those grouped under a department id absent from the linked tree.
        if (!extraUsers.isEmpty()) {
            // 3. 找到或创建根节点 (为了放置多余的用户)
            // 尝试在现有树中寻找 wechat_id 为 "1" 的根节点
            UserStructureRespDTO rootDept = findRootDept(deptStructureList);

            if (rootDept == null) {
                // 没有根节点时，手动创建一个虚拟根节点
                rootDept = new UserStructureRespDTO();
                // The created root uses the organisation id and name and is put at the head of the
                // top level.
                rootDept.setDepartId(org.getId());
                rootDept.setDepartName(org.getOrgName());
                rootDept.setType("depart");
                rootDept.setUsers(new ArrayList<>());
                rootDept.setDepartments(new ArrayList<>());
                // 将虚拟根节点加入列表头部
                deptStructureList.addFirst(rootDept);
            }

            // 4. 将多余的用户挂载到根节点下
            rootDept.getUsers().addAll(extraUsers);
        }

        // =========================================================
        // 移除空部门
        // =========================================================
        clearEmptyDept(deptStructureList);

        // Empty departments have been pruned at this point, so a department survives only if it or
        // a descendant holds users.
        return deptStructureList;
    }

    /**
     * 辅助方法：递归收集树中所有的部门ID
     */
    private void collectDeptIds(List<UserStructureRespDTO> tree, Set<String> ids) {
        // Null or empty subtrees end the recursion.
        if (tree == null || tree.isEmpty()) return;
        for (UserStructureRespDTO node : tree) {
            // Nodes without a department id are walked but add nothing to the set.
            if (node.getDepartId() != null) {
                ids.add(node.getDepartId());
            }
            // Descends into child departments so ids at every depth are collected.
            collectDeptIds(node.getDepartments(), ids);
        }
    }

    /**
     * 辅助方法：遍历整颗树，通过 wechat_id 寻找根部门
     */
    private UserStructureRespDTO findRootDept(List<UserStructureRespDTO> tree) {
        // Returns null for a missing or empty level so the caller can continue with the next
        // sibling.
        if (tree == null || tree.isEmpty()) {
            return null;
        }
        for (UserStructureRespDTO node : tree) {
            // 根节点的 wechat_id 为 "1"
            if ("1".equals(node.getDeptWechatId())) {
                // Pre-order search: a node is checked before its children, and siblings are tried
                // in list order.
                return node;
            }
            // 如果当前节点不是，递归去子节点里找
            UserStructureRespDTO result = findRootDept(node.getDepartments());
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Post-order pruning: children are cleaned first, so a parent whose only children were empty
     * is then removed too. Example: A has no users and one child B with no users; B is removed,
     * A's list becomes empty, then A is removed.
     */
    private void clearEmptyDept(List<UserStructureRespDTO> results) {
        if (results == null || results.isEmpty()) {
            return;
        }
        // 从后往前遍历，防止删除元素导致索引错乱
        for (int i = results.size() - 1; i >= 0; i--) {
            UserStructureRespDTO result = results.get(i);
            // Null entries are skipped and left in the list.
            if (result == null) {
                continue;
            }
            // 先递归清理子节点，再判断当前节点是否需要保留
            clearEmptyDept(result.getDepartments());
            // 条件1：当前节点有用户 (users非空)
            // 条件2：清理后当前节点仍有子部门 (departments非空)
            boolean hasContent = (result.getUsers() != null && !result.getUsers().isEmpty()) ||
                    (result.getDepartments() != null && !result.getDepartments().isEmpty());

            if (!hasContent) {
                // 如果节点既没用户，也没子部门，删除
                results.remove(i);
            }
        }
    }

    /**
     * 模糊查询用户列表
     *
     * @param hospitalId
     * @param keyword    关键字
     * @return
     */
    @Override
    public List<UserRespDTO> listByHospIdAndKeyword(String hospitalId, String keyword) {
        UserLoginInfoRespDTO user = this.getLoginUserInfo();
        List<String> userIds = new ArrayList<>();
        // A team manager sees only the users returned by visibleUsers, and a team member sees only
        // themself. A sys_admin gets no id filter and sees the whole hospital. A null user here
        // throws NullPointerException.
        if (RoleTypeEnum.team_manager.name().equals(user.getRole())) {
            // For a team manager the id filter is whatever visibleUsers returns for that manager.
            userIds = teamMembersService.visibleUsers(user.getId());
        } else if (RoleTypeEnum.team_member.name().equals(user.getRole())) {
            userIds.add(user.getId());
        }
        List<UserRespDTO> respDTOList = new ArrayList<>();
        QueryWrapper<HospitalUserDO> userWrapper = new QueryWrapper<>();
        // The name LIKE condition is added only when keyword is non-empty.
        userWrapper.lambda().eq(HospitalUserDO::getHospId, hospitalId)
                .like(keyword != null && !keyword.isEmpty(), HospitalUserDO::getName, keyword);
        // A caller other than a sys_admin with no visible users, or with no role, gets an empty list.
        if (userIds.size() > 0) {
            userWrapper.lambda().in(HospitalUserDO::getId, userIds);
        } else if (!RoleTypeEnum.sys_admin.name().equals(user.getRole())) {
            return respDTOList;
        }
        // The hospital filter, the keyword filter and, when present, the id filter combine with
        // AND.
        List<HospitalUserDO> list = this.list(userWrapper);
        if (list == null || list.size() == 0) {
            return respDTOList;
        }
        // 查询用户所属角色
        Map<String, String> userRoleMap = roleDictService.mapIdentityInUserIds(list.stream().map(HospitalUserDO::getId).toList());
        // Results are sorted by the identity string in natural ascending order, so the order
        // depends on how the role names compare as text.
        List<UserRespDTO> resultList = list.stream().map(hudo -> {
                    UserRespDTO userRespDTO = BeanUtils.toBean(hudo, UserRespDTO.class);
                    // 装载角色信息
                    if(userRoleMap.containsKey(hudo.getId())){
                        userRespDTO.setAuthIdentity(userRoleMap.get(hudo.getId()));
                    }else{
                        userRespDTO.setAuthIdentity(RoleTypeEnum.team_member.name());
                    }
                    return userRespDTO;
                }).collect(Collectors.toList())
                .stream().sorted(Comparator.comparing(UserRespDTO::getAuthIdentity)).collect(Collectors.toList());
        return resultList;
    }

    /**
     * 根据传入对象属性，查询
     *
     * @param hospitalUserReqDTO
     * @return
     */
    @Override
    public List<HospitalUserDO> getHospitalUserList(HospitalUserReqDTO hospitalUserReqDTO) {
        // The matching is done entirely by the mapper's getHospitalUserList query on the request
        // fields.
        return hospitalUserMapper.getHospitalUserList(hospitalUserReqDTO);
    }

    /**
     * 根据id查询用户详情
     * @param userId 用户id：数字时按userId查询，否则按id查询，同时匹配微信id
     * @return
     */
    @Override
    public HospitalUserDO getUserById(String userId) {
        // Example: "1001" parses, giving user_id = '1001' OR wechat_id = '1001'; "u-a" gives id =
        // 'u-a' OR wechat_id = 'u-a'.
        LambdaQueryWrapper<HospitalUserDO> userWrapper = new LambdaQueryWrapper<>();
        try{
            Long.parseLong(userId);
            userWrapper.eq(HospitalUserDO::getUserId, userId);
        }catch (NumberFormatException e){
            userWrapper.eq(HospitalUserDO::getId, userId);
        }
        userWrapper.or()
                .eq(HospitalUserDO::getWechatId, userId);
        // getOne with a single wrapper argument throws when more than one row matches and returns
        // null when none does.
        return this.getOne(userWrapper);
    }

    /**
     * 获取用户数据范围科室ID集合
     *
     * @param userId
     * @return
     */
    @Override
    public Set<String> getUserDataScopeDeptIds(Long userId) {
        // The user must exist for this userId, otherwise getId below throws NullPointerException.
        HospitalUserDO user = hospitalUserMapper.selectByUserId(userId);
        // The result is the distinct team ids of the teams the user belongs to.
        return teamMembersMapper.selectTeamMembers(TeamMemberReqDTO.builder().userId(user.getId()).build())
                .stream()
                .map(TeamMembersDO::getTeamId)
                .collect(Collectors.toSet());
    }

    /**
     * 通过userId获取患者列表/模糊匹配姓名
     *
     * @param userId
     * @param patientName
     * @return
     */
    @Override
    public List<PatientRespDTO> getPatients(String userId, String patientName) {
        //拿到共享专户id
        List<String> wxUserIdList = hospitalUserWxUserService
                .listByUserId(userId)
                .stream()
                .map(HospitalUserWxUserDO::getPatientsUserId)
                .toList();
        // Users with no linked patient accounts get an empty list without a patient query.
        if (null == wxUserIdList || wxUserIdList.isEmpty()){
            return new ArrayList<>();
        }
        PatientReqDTO patientReqDTO = PatientReqDTO
                .builder()
                .wxUserIdList(wxUserIdList)
                .patientName(patientName)
                .build();
        // Patients are restricted to the linked accounts and optionally to the given name.
        return patientsService.getPatientRespDTOList(patientReqDTO);
    }

    @Override
    public List<TagLibRecordDO> getPatientTag(String patientId) {
        PatientsDO p = patientsMapper.selectOne("id", patientId);
        // 读取所有标签数据
        List<String> recordIds = tagOperateStatsRecordService.getTagOperateStatsRecordList(
                TagOperateStatsRecordReqDTO.builder().patientId(patientId).build()
        ).stream().map(TagOperateStatsRecordDO::getTagLibRecordId).toList();
        // A patient with no tag operation records has no tags.
        if (recordIds == null || recordIds.size() == 0) {
            return new ArrayList<>();
        }
        // Loads the tag library records named by the operation records.
        List<TagLibRecordDO> tagLibList = tagLibRecordMapper
                .selectList(TagLibRecordReqDTO.builder().tagLibRecordIds(recordIds).build());
        if(tagLibList == null || tagLibList.size() == 0){
            return new ArrayList<>();
        }
        // Each record's parent code is the key used to look up its tag definition.
        List<String> tags = tagLibList.stream().map(TagLibRecordDO::getParentCode).toList();
        Map<String, TagLibDO> tagLibMap = tagLibService.mapInIds(tags);
        // 过滤掉基础档案标签
        return tagLibList.stream()
                .filter(tlrdo -> {
                    TagLibDO tldo = tagLibMap.get(tlrdo.getParentCode());
                    // Records whose parent definition is missing are kept; only those whose
                    // definition has isBaseArchive "1" are dropped.
                    return !(tldo != null && tldo.getIsBaseArchive().equals("1"));
                })
                .collect(Collectors.toList());
    }

    @Override
    public UserLoginInfoRespDTO getLoginInfoById(String id){
        // The id is resolved the same way as in getUserById; an unmatched id makes the next line
        // throw NullPointerException.
        HospitalUserDO loginUser = this.getUserById(id);
        List<String> auths = roleDictService.queryUserAuthList(loginUser.getId());
        UserLoginInfoRespDTO dto = BeanUtils.toBean(loginUser, UserLoginInfoRespDTO.class);
        //查询角色
        RoleDictDO role = roleDictService.getRoleByUserId(loginUser.getId());
        dto.setAuthList(auths);
        // A user with no role record gets a null role, which the check below treats as not
        // sys_admin.
        dto.setRole(role == null ? null : role.getRoleType());
        // The department name is filled only when the department field is set and that department
        // exists.
        if (StringUtil.isNotEmpty(loginUser.getDepartment())) {
            HospitalDeptDO hospitalDeptDO = departmentService.getById(loginUser.getDepartment());
            if (Objects.nonNull(hospitalDeptDO)) {
                dto.setDepartmentName(hospitalDeptDO.getName());
            }
        }
        // Non-admins get a fresh team list: "-1" first, then their distinct team ids. A sys_admin
        // keeps whatever teamIds the bean copy produced.
        if (!RoleTypeEnum.sys_admin.name().equals(dto.getRole()) ) {
            // Collecting to a set removes duplicate team ids before turning them back into a list.
            List<String> visibleTeamIds = teamMembersService.listByMemberId(dto.getId()).stream().map(TeamMembersDO::getTeamId)
                    .collect(Collectors.toSet())
                    .stream().toList();
            dto.setTeamIds(new ArrayList<>());
            dto.getTeamIds().add("-1");
            dto.getTeamIds().addAll(visibleTeamIds);
        }
        return dto;
    }

    /**
     * 获取登录用户信息
     * 登录用户，肯定是用户/员工
     *
     * @return
     */
    @Override
    public UserLoginInfoRespDTO getLoginUserInfo() {
        // Not logged in yields this empty DTO; logged in but not found yields null, so callers
        // must check both cases.
        UserLoginInfoRespDTO user = new UserLoginInfoRespDTO();
        LoginUser loginUser = SecurityFrameworkUtils.getLoginUser();
        if (Objects.nonNull(loginUser)) {
            String userId = "";
            // The string uid is preferred; the numeric login id is used only when the uid is null
            // or empty.
            if (loginUser.getUserUid() != null && !loginUser.getUserUid().isEmpty()) {
                userId = loginUser.getUserUid();
            }else{
                userId =String.valueOf(loginUser.getId());
            }
            //查询角色
            HospitalUserDO loginHospitalUser = this.getUserById(userId);
            if (loginHospitalUser == null) {
                log.warn("无法获取登录用户信息，用户不存在: {}", userId);
                return  null;
            }
            user = BeanUtils.toBean(loginHospitalUser, UserLoginInfoRespDTO.class);
            // userId is overwritten with the security context's numeric id after the bean copy.
            user.setUserId(loginUser.getId());
             RoleDictDO role = roleDictService.getRoleByUserId(loginHospitalUser.getId());
            // A missing role record leaves role null.
            user.setRole(role == null ? null : role.getRoleType());
        } else {
            log.info("当前用户未登录: {}", LocalDateTime.now());
        }
        return user;
    }

    /**
     * 获取用户权限
     *
     * @return
     */
    @Override
    public UserLoginInfoRespDTO getLoginUserAuth() {
        UserLoginInfoRespDTO user = this.getLoginUserInfo();
        // A null user, or one without an id (not logged in), is returned as is with no team ids.
        if (ObjectUtils.isEmpty(user)|| StringUtils.isEmpty(user.getId()) ) {
            return user;
        }
        // Same team rule as getLoginInfoById: non-admins get "-1" followed by their distinct team
        // ids.
        if (!RoleTypeEnum.sys_admin.name().equals(user.getRole()) ) {
            List<String> visibleTeamIds = teamMembersService.listByMemberId(user.getId()).stream()
                    .map(TeamMembersDO::getTeamId)
                    .collect(Collectors.toSet())
                    .stream().toList();
            user.setTeamIds(new ArrayList<>());
            user.getTeamIds().add("-1");
            user.getTeamIds().addAll(visibleTeamIds);
        }
        return user;
    }

    @Override
    public UserRespDTO getUserDetail(String userId) {
        // Resolves the id with the numeric, string and WeChat id matching of getUserById.
        return BeanUtils.toBean(this.getUserById(userId), UserRespDTO.class);
    }

    @Override
    public List<UserRespDTO> listByParams(HospitalUserReqDTO reqDTO) {
        // A query runs only when a user id list or a WeChat id list is non-empty; otherwise an
        // immutable empty list is returned without touching the mapper.
        if ((reqDTO.getUserIdList() != null && reqDTO.getUserIdList().size() != 0) ||
                (reqDTO.getWechatIdList() != null && reqDTO.getWechatIdList().size() != 0)) {
            List<HospitalUserDO> hospitalUserList = this.getHospitalUserList(reqDTO);
            return hospitalUserList.stream().map(hudo -> BeanUtils.toBean(hudo, UserRespDTO.class)).toList();
        }
        return List.of();

    }

    @Override
    public int getTotal(String hospId) {
        QueryWrapper<HospitalUserDO> wrapper = new QueryWrapper<>();
        LambdaQueryWrapper<HospitalUserDO> lambdaWrapper = wrapper.lambda()
                .eq(HospitalUserDO::getHospId, hospId);
        // Math.toIntExact throws ArithmeticException if the count exceeds the int range.
        return Math.toIntExact(this.count(lambdaWrapper));
    }

    @Override
    public Page<HospitalUserDO> getPageList(String hospId, Page<HospitalUserDO> pagination) {
        QueryWrapper<HospitalUserDO> wrapper = new QueryWrapper<>();
        LambdaQueryWrapper<HospitalUserDO> lambdaWrapper = wrapper.lambda()
                .eq(HospitalUserDO::getHospId, hospId);
        // The page object carries the requested page and size and receives the records and total.
        return this.page(pagination, lambdaWrapper);
    }

    @Override
    public Boolean isLoginUserSuperAdmin() {
        //查询用户角色
        UserLoginInfoRespDTO loginUser = this.getLoginUserInfo();
        // An empty not-logged-in DTO has no id, so both the not-logged-in and the user-not-found
        // cases raise AUTH_NOT_LOGIN.
        if(loginUser == null || StringUtil.isEmpty(loginUser.getId())){
            throw ServiceExceptionUtil.exception(ErrorCodeConstants.AUTH_NOT_LOGIN);
        }
        //查询是否为超级管理员
       return roleDictService.isSuperAdmin(loginUser.getId());
    }

    /**
     * 递归组织部门用户树
     *
     * @param wechatParentId
     * @param departIds
     * @param departmentRespMap
     * @param deptUserMap
     * @return
     */
    private List<UserStructureRespDTO> dgDepart(String wechatParentId, Set<String> departIds, Map<String, List<UserStructureRespDTO>> departmentRespMap, Map<String, List<UserStructureRespDTO.UserSimple>> deptUserMap) {
        // Children are grouped under their parent's WeChat id, so the lookup key is a WeChat id,
        // not a department id.
        List<UserStructureRespDTO> userRespList = departmentRespMap.get(wechatParentId);
        if (userRespList!=null&&!userRespList.isEmpty()) {
            userRespList.forEach(uRD -> {
                // A null departIds assigns users to every node; in userTree it contains every
                // department id, so the check always passes there.
                if (null == departIds || departIds.contains(uRD.getDepartId())) {
                    List<UserStructureRespDTO.UserSimple> users = deptUserMap.get(uRD.getDepartId());
                    // Without users for this department the node keeps the empty list it was built
                    // with.
                    if (users != null) {
                        uRD.setUsers(users);
                    }
                }
                // Recurses with the node's own WeChat id to attach its children; the parent links
                // must contain no cycle, or the recursion never ends.
                uRD.setDepartments(dgDepart(uRD.getDeptWechatId(), departIds, departmentRespMap, deptUserMap));
            });
        }

        // Returns the map's own list, or null when this WeChat id has no children.
        return userRespList;
    }
}
