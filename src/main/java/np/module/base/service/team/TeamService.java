package np.module.base.service.team;

import java.util.List;
import java.util.Map;

import np.module.base.dal.dataobject.team.TeamDO;

/**
 * 团队服务
 */
public interface TeamService {

    /** 根据id查询团队 */
    TeamDO getTeamById(String id);

    /** 团队id -> 团队 */
    Map<String, TeamDO> getMapInTeamIds(List<String> ids);

    /** 查询团队列表，ids为空时查询全部 */
    List<TeamDO> listByTeamIds(List<String> ids);
}
