/*
 * One question in a statistics detail, with its answer and score; children nests sub-questions of
 * the same type recursively.
 */
package np.module.base.api.questionnaire.dto;

import java.util.List;

import lombok.Data;

/** 问卷题目明细 */
@Data
public class QuestionDetailDTO {

    private String type;

    private String value;

    private List<String> extra;

    private List<QuestionDetailDTO> children;

    private Integer questionNum;

    private String questionType;

    private Double maxScore;

    private String answer;

    private Double score;

}
