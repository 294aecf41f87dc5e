/*
 * Patient response holding only an id and a name, with Lombok accessors.
 */
package np.module.system.controller.admin.patient.vo;

import lombok.Data;

/** 患者信息 */
@Data
public class PatientRespVO {

    private String id;

    private String name;

}
