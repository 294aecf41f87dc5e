package np.module.base.service.hospital;

import java.util.List;
import java.util.Map;

import np.module.base.api.user.dto.UserStructureRespDTO;

/**
 * 用户部门服务
 */
public interface HospitalUserDeptService {

    /** 按部门id归集医院用户（无部门的用户归在 "" 下） */
    Map<String, List<UserStructureRespDTO.UserSimple>> mapDeptIdInUserIds(List<String> userIds, String keyword, String hospId);
}
