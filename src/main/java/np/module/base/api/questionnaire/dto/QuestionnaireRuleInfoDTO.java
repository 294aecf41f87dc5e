/*
 * Score band mapped to a result label and its detail text.
 */
package np.module.base.api.questionnaire.dto;

import lombok.Data;

/** 问卷结果规则 */
@Data
public class QuestionnaireRuleInfoDTO {

    private Double minScore;

    private Double maxScore;

    private String result;

    private String detail;

}
