/*
 * Row of questionnaire_stats_record: counts and scores for one questionnaire and team at a stats
 * time, with the source questionnaire type as an enum.
 */
package np.module.base.dal.dataobject.questionnaire;

import java.time.LocalDateTime;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;
import np.module.base.enums.questionnaire.QuestionnaireTypeEnum;

/**
 * 问卷统计记录
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("questionnaire_stats_record")
public class QuestionnaireStatsRecordDO extends BaseNoLogicDO {

    private String id;

    private String quesId;

    private String teamId;

    private QuestionnaireTypeEnum sourceType;

    private LocalDateTime statsTime;

    private Integer sendNum;

    private Integer reclaimNum;

    /**
     * sendNum, reclaimNum and withdrawNum are separate stored counters, and none is computed from
     * the others in this class.
     */
    private Integer withdrawNum;

    private Double score;

    private Double totalScore;
}
