/*
 * One scale assessment entry: its type, numeric score and result text.
 */
package np.module.base.api.questionnaire.dto;

import lombok.Data;

/** 量表评估明细 */
@Data
public class AssessmentDetailDTO {

    private String type;

    private Double score;

    private String result;

}
