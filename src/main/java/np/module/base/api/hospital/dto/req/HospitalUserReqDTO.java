/*
 * Filter for HospitalUserMapper.getHospitalUserList, where a null or empty list adds no condition.
 */
package np.module.base.api.hospital.dto.req;

import java.util.List;

import lombok.Data;

/** 医院用户查询请求 */
@Data
public class HospitalUserReqDTO {

    private List<String> userIdList;

    private List<String> wechatIdList;

}
