/*
 * Row of patients_team linking one patient id to one team id.
 */
package np.module.base.dal.dataobject.patient;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;

/**
 * 患者所属团队
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("patients_team")
public class PatientsTeamDO extends BaseNoLogicDO {

    private String id;

    private String patientId;

    private String teamId;
}
