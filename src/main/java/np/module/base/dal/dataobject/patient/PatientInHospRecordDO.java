/*
 * Row of patient_in_hosp_record: one inpatient stay with ward code, status code and status text,
 * and admit and discharge dates.
 */
package np.module.base.dal.dataobject.patient;

import java.util.Date;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;

/**
 * 患者住院记录
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("patient_in_hosp_record")
public class PatientInHospRecordDO extends BaseNoLogicDO {

    private String id;

    private String patientId;

    private String wardCode;

    private String statusCode;

    private String status;

    /**
     * These dates use java.util.Date, which DateUtils.of converts to LocalDateTime.
     */
    private Date admitDate;

    private Date dischargeDate;
}
