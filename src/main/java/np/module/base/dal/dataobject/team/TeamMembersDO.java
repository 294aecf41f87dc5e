/*
 * Row of team_members linking a user id to a team id; TeamMemberReqDTO queries from the user id
 * side.
 */
package np.module.base.dal.dataobject.team;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;

/**
 * 团队成员
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("team_members")
public class TeamMembersDO extends BaseNoLogicDO {

    private String id;

    private String teamId;

    private String userId;
}
