/*
 * Row of education_ward_ref mapping a ward code to a team id; PatientInHospRecordDO carries the
 * same wardCode field.
 */
package np.module.base.dal.dataobject.microProgram.education;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;

/**
 * 病区与团队关联
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("education_ward_ref")
public class EducationWardRefDO extends BaseNoLogicDO {

    private String id;

    private String wardCode;

    private String teamId;
}
