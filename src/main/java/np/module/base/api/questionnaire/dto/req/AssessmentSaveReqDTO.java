/*
 * Saves a list of scale assessment entries against one patient questionnaire send, named by
 * quesPatientId.
 */
package np.module.base.api.questionnaire.dto.req;

import java.util.List;

import lombok.Data;

import np.module.base.api.questionnaire.dto.AssessmentDetailDTO;

/** 量表评估保存请求 */
@Data
public class AssessmentSaveReqDTO {

    private String quesPatientId;

    private List<AssessmentDetailDTO> assessmentList;

}
