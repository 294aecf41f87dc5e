/*
 * Assessment types, each carrying a display label; getList wraps values() with Arrays.asList,
 * giving a fixed-size list of every constant.
 */
package np.module.base.enums.questionnaire;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 量表评估类型
 */
@Getter
@AllArgsConstructor
public enum AssessmentTypeEnum {
    ANXIETY("焦虑评估"),
    DEPRESSION("抑郁评估");

    private final String annotation;

    public static List<AssessmentTypeEnum> getList() {
        return Arrays.asList(values());
    }
}
