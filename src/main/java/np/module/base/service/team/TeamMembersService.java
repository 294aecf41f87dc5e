package np.module.base.service.team;

import java.util.List;
import java.util.Map;

import np.module.base.dal.dataobject.team.TeamMembersDO;

/**
 * 团队成员服务
 */
public interface TeamMembersService {

    /** 查询团队的成员 */
    List<TeamMembersDO> getMembersByTeamId(String teamId);

    /** 查询用户所在的团队 */
    List<TeamMembersDO> listByMemberId(String userId);

    /** 用户id -> 所在团队 */
    Map<String, List<TeamMembersDO>> getTeamMembersMapByIds(List<String> userIds);

    /** 用户可见的用户id：所在团队的全部成员（含自己） */
    List<String> visibleUsers(String userId);
}
