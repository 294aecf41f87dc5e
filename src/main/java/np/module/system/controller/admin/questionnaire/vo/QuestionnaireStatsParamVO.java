/*
 * Query for questionnaire statistics over a list of team ids and a time window given by its start
 * and end.
 */
package np.module.system.controller.admin.questionnaire.vo;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** 问卷统计查询参数 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QuestionnaireStatsParamVO {

    private List<String> teamIdList;

    private LocalDateTime statsStartTime;

    private LocalDateTime statsEndTime;

}
