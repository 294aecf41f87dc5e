/*
 * MyBatis-Plus mapper for hospital_user that adds two query helpers to the inherited CRUD methods.
 */
package np.module.base.dal.mysql.hospital;

import java.util.List;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import np.module.base.api.hospital.dto.req.HospitalUserReqDTO;
import np.module.base.dal.dataobject.hospital.HospitalUserDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 医院用户 Mapper
 */
@Mapper
public interface HospitalUserMapper extends BaseMapper<HospitalUserDO> {

    default List<HospitalUserDO> getHospitalUserList(HospitalUserReqDTO reqDTO) {
        // A list filter is skipped when it is null or empty, so with both skipped the query
        // returns every row; with both set, the two IN clauses are combined with AND.
        return selectList(new LambdaQueryWrapper<HospitalUserDO>()
                .in(reqDTO.getUserIdList() != null && !reqDTO.getUserIdList().isEmpty(), HospitalUserDO::getId, reqDTO.getUserIdList())
                .in(reqDTO.getWechatIdList() != null && !reqDTO.getWechatIdList().isEmpty(), HospitalUserDO::getWechatId, reqDTO.getWechatIdList()));
    }

    default HospitalUserDO selectByUserId(Long userId) {
        // selectOne throws if more than one row matches and returns null when no row does.
        return selectOne(new LambdaQueryWrapper<HospitalUserDO>().eq(HospitalUserDO::getUserId, userId));
    }
}
