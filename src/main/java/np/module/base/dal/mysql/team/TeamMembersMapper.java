/*
 * Team member mapper with one lookup of a user's team member rows by user id.
 */
package np.module.base.dal.mysql.team;

import java.util.List;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import np.module.base.api.team.dto.req.TeamMemberReqDTO;
import np.module.base.dal.dataobject.team.TeamMembersDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 团队成员 Mapper
 */
@Mapper
public interface TeamMembersMapper extends BaseMapper<TeamMembersDO> {

    /**
     * The userId filter is unconditional, unlike the optional filters elsewhere, and no ordering
     * is applied.
     */
    default List<TeamMembersDO> selectTeamMembers(TeamMemberReqDTO reqDTO) {
        return selectList(new LambdaQueryWrapper<TeamMembersDO>().eq(TeamMembersDO::getUserId, reqDTO.getUserId()));
    }
}
