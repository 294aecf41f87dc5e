/*
 * Row of questionnaire_rule_info: a score band of one questionnaire with its result and detail
 * text; QuestionnaireRuleInfoDTO carries the same band fields without quesId.
 */
package np.module.base.dal.dataobject.questionnaire;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;

/**
 * 问卷结果规则
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("questionnaire_rule_info")
public class QuestionnaireRuleInfoDO extends BaseNoLogicDO {

    private String id;

    private String quesId;

    private Double minScore;

    private Double maxScore;

    private String result;

    private String detail;
}
