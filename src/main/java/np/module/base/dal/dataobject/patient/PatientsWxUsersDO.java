/*
 * Row of patients_wx_users holding a WeChat user's id and nickname.
 */
package np.module.base.dal.dataobject.patient;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;

/**
 * 患者微信用户
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("patients_wx_users")
public class PatientsWxUsersDO extends BaseNoLogicDO {

    private String id;

    private String nickname;
}
