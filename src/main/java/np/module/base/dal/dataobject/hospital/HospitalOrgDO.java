/*
 * Row of hospital_org holding a hospital organisation's name and domain.
 */
package np.module.base.dal.dataobject.hospital;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;

/**
 * 医院机构
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("hospital_org")
public class HospitalOrgDO extends BaseNoLogicDO {

    private String id;

    private String orgName;

    private String orgDomain;
}
