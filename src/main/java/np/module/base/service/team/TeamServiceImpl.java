/*
 * Looks up teams by id, as a single team, an id-keyed map or a list.
 */
package np.module.base.service.team;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import np.module.base.dal.dataobject.team.TeamDO;
import np.module.base.dal.mysql.team.TeamMapper;

import org.springframework.stereotype.Service;

@Service
public class TeamServiceImpl extends ServiceImpl<TeamMapper, TeamDO> implements TeamService {

    @Override
    public TeamDO getTeamById(String id) {
        return getById(id);
    }

    @Override
    public Map<String, TeamDO> getMapInTeamIds(List<String> ids) {
        // Null or empty ids return an empty map without a query.
        if (CollUtil.isEmpty(ids)) {
            return new HashMap<>();
        }
        return listByIds(ids).stream().collect(Collectors.toMap(TeamDO::getId, team -> team));
    }

    @Override
    public List<TeamDO> listByTeamIds(List<String> ids) {
        // The id condition is dropped when ids is null or empty, so this returns every team.
        // getMapInTeamIds, by contrast, returns an empty map for the same input.
        return lambdaQuery().in(CollUtil.isNotEmpty(ids), TeamDO::getId, ids).list();
    }
}
