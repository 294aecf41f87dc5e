/*
 * Query parameter for a patient's hospital stay records: a patient id and two status strings, with
 * Lombok accessors, builder and constructors.
 */
package np.module.system.controller.admin.patient.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** 患者住院记录查询参数 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PatientInHospRecordVO {

    private String patientId;

    private String statusCode;

    private String neStatus;

}
