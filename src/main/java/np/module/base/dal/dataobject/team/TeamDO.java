/*
 * Row of team: a named team that belongs to a hospital; TeamMembersDO links users to it.
 */
package np.module.base.dal.dataobject.team;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;

/**
 * 团队
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("team")
public class TeamDO extends BaseNoLogicDO {

    private String id;

    private String hospId;

    private String name;
}
