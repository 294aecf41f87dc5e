package np.module.base.service.hospital;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

import np.module.base.dal.dataobject.hospital.HospitalDeptDO;

/**
 * 医院部门服务
 */
public interface HospitalDeptService extends IService<HospitalDeptDO> {

    /** 查询医院的部门列表，按排序号 */
    List<HospitalDeptDO> listByHospId(String hospId);
}
