/*
 * Minimal response for a patient's wx user account: its id and nickname.
 */
package np.module.system.controller.app.patient.vo;

import lombok.Data;

/** 患者微信用户信息 */
@Data
public class PatientsWxUsersRespVO {

    private String id;

    private String nickname;

}
