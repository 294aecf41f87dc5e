/*
 * Send-record row from RecordListRespDTO extended with patient demographics, per-question answers
 * and scale assessments; equals and hashCode also compare the inherited record fields.
 */
package np.module.base.api.questionnaire.dto.resp;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.module.base.api.questionnaire.dto.AssessmentDetailDTO;
import np.module.base.api.questionnaire.dto.QuestionDetailDTO;
import np.module.base.api.record.dto.resp.RecordListRespDTO;

/** 问卷统计明细响应 */
@Data
@EqualsAndHashCode(callSuper = true)
public class QuesStatsDetailRespDTO extends RecordListRespDTO {

    private String patientIdCard;

    private Integer age;

    private String gender;

    private String wxUserRelation;

    /**
     * Question tree, where each item may nest children.
     */
    private List<QuestionDetailDTO> questionList;

    private List<AssessmentDetailDTO> assessmentList;

}
