/*
 * Builder-made filter for questionnaire answer records: lists of questionnaire ids and per-patient
 * send ids, plus an answerNotNull switch.
 */
package np.module.system.controller.admin.questionnaire.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** 问卷答题记录查询参数 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QuesResultInfoParamVO {

    private List<String> quesIdList;

    private List<String> quesPatientIdList;

    private Boolean answerNotNull;

}
