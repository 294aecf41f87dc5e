/*
 * Row of patients: a patient's name, linked WeChat user id and archive type, the same fields that
 * PatientRespDTO carries.
 */
package np.module.base.dal.dataobject.patient;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;

/**
 * 患者
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("patients")
public class PatientsDO extends BaseNoLogicDO {

    private String id;

    private String name;

    private String wxUserId;

    private String archiveType;
}
