/*
 * Reads team membership rows by team or by user, and computes which users a given user can see:
 * the user plus every member of any team the user belongs to.
 */
package np.module.base.service.team;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import np.module.base.dal.dataobject.team.TeamMembersDO;
import np.module.base.dal.mysql.team.TeamMembersMapper;

import org.springframework.stereotype.Service;

@Service
public class TeamMembersServiceImpl extends ServiceImpl<TeamMembersMapper, TeamMembersDO> implements TeamMembersService {

    @Override
    public List<TeamMembersDO> getMembersByTeamId(String teamId) {
        return lambdaQuery().eq(TeamMembersDO::getTeamId, teamId).list();
    }

    @Override
    public List<TeamMembersDO> listByMemberId(String userId) {
        return lambdaQuery().eq(TeamMembersDO::getUserId, userId).list();
    }

    @Override
    public Map<String, List<TeamMembersDO>> getTeamMembersMapByIds(List<String> userIds) {
        if (CollUtil.isEmpty(userIds)) {
            return new HashMap<>();
        }
        // Each user id maps to all of that user's membership rows; users in no team are absent.
        return lambdaQuery().in(TeamMembersDO::getUserId, userIds).list()
                .stream().collect(Collectors.groupingBy(TeamMembersDO::getUserId));
    }

    @Override
    public List<String> visibleUsers(String userId) {
        // The LinkedHashSet keeps the requesting user first and removes users who share several
        // teams. For example, user A in teams T1 {A,B} and T2 {A,C} yields [A, B, C].
        Set<String> userIds = new LinkedHashSet<>();
        userIds.add(userId);
        List<String> teamIds = listByMemberId(userId).stream().map(TeamMembersDO::getTeamId).distinct().toList();
        // A user in no team skips the second query and gets back only their own id.
        if (!teamIds.isEmpty()) {
            lambdaQuery().in(TeamMembersDO::getTeamId, teamIds).list()
                    .forEach(member -> userIds.add(member.getUserId()));
        }
        return new ArrayList<>(userIds);
    }
}
