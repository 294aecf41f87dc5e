/*
 * Row of hospital_user_wx_user linking one hospital user id to one patient-side WeChat user id.
 */
package np.module.base.dal.dataobject.hospital;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;

/**
 * 医院用户与共享微信用户关联
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("hospital_user_wx_user")
public class HospitalUserWxUserDO extends BaseNoLogicDO {

    private String id;

    private String userId;

    private String patientsUserId;
}
