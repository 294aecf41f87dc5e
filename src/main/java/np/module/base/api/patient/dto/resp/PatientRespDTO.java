/*
 * Patient summary with name, linked WeChat user id and archive type.
 */
package np.module.base.api.patient.dto.resp;

import lombok.Data;

/** 患者信息响应 */
@Data
public class PatientRespDTO {

    private String id;

    private String name;

    private String wxUserId;

    private String archiveType;

}
