/*
 * Two questionnaire kinds, each constant carrying a Chinese display label.
 */
package np.module.base.enums.questionnaire;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 问卷类型
 */
@Getter
@AllArgsConstructor
public enum QuestionnaireTypeEnum {
    QUESTIONNAIRE("问卷"),
    SCALE("量表");

    private final String annotation;
}
