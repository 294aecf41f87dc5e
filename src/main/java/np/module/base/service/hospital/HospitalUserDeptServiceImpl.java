/*
 * Groups a hospital's users by department, reading HospitalUserDO rows through the mapper and
 * reducing each to an id and a name.
 */
package np.module.base.service.hospital;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import np.module.base.api.user.dto.UserStructureRespDTO;
import np.module.base.dal.dataobject.hospital.HospitalUserDO;
import np.module.base.dal.mysql.hospital.HospitalUserMapper;

import org.springframework.stereotype.Service;

@Service
public class HospitalUserDeptServiceImpl implements HospitalUserDeptService {

    @Resource
    private HospitalUserMapper hospitalUserMapper;

    @Override
    public Map<String, List<UserStructureRespDTO.UserSimple>> mapDeptIdInUserIds(List<String> userIds, String keyword, String hospId) {
        // The hospital id always filters; keyword (name contains) and userIds apply only when
        // non-empty, so empty userIds means every user of the hospital.
        List<HospitalUserDO> users = hospitalUserMapper.selectList(new LambdaQueryWrapper<HospitalUserDO>()
                .eq(HospitalUserDO::getHospId, hospId)
                .like(StrUtil.isNotEmpty(keyword), HospitalUserDO::getName, keyword)
                .in(CollUtil.isNotEmpty(userIds), HospitalUserDO::getId, userIds));
        // HashMap, so department keys have no defined order; each list keeps the row order of the
        // query.
        Map<String, List<UserStructureRespDTO.UserSimple>> deptUserMap = new HashMap<>();
        for (HospitalUserDO user : users) {
            UserStructureRespDTO.UserSimple userSimple = new UserStructureRespDTO.UserSimple();
            userSimple.setId(user.getId());
            userSimple.setName(user.getName());
            // Users without a department share the "" key. Example: u1 in d1, u2 with none and u3
            // in d1 give {d1: [u1, u3], "": [u2]}.
            String deptId = user.getDepartment() == null ? "" : user.getDepartment();
            deptUserMap.computeIfAbsent(deptId, k -> new ArrayList<>()).add(userSimple);
        }
        return deptUserMap;
    }
}
