/*
 * Patient lookup filter built through the builder or setters: one WeChat user id, lists of WeChat
 * user ids or patient ids, and a name.
 */
package np.module.base.api.patient.dto.req;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** 患者查询请求 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PatientReqDTO {

    private String wxUserId;

    private List<String> wxUserIdList;

    private List<String> idList;

    private String patientName;

}
