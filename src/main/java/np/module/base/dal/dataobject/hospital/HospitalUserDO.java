/*
 * Row of hospital_user: a staff account with a string id and a separate numeric userId, plus
 * hospital, name, WeChat id, status and department.
 */
package np.module.base.dal.dataobject.hospital;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;

/**
 * 医院用户
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("hospital_user")
public class HospitalUserDO extends BaseNoLogicDO {

    private String id;

    /**
     * HospitalUserMapper.selectByUserId matches on this column, while its user-id list filter
     * matches the string id.
     */
    private Long userId;

    private String hospId;

    private String name;

    private String wechatId;

    private String status;

    private String department;
}
