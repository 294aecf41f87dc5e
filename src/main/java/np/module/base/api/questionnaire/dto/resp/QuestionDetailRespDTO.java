/*
 * Full questionnaire detail: metadata, owning team and its name, send and reclaim counts, content,
 * cover and result score bands.
 */
package np.module.base.api.questionnaire.dto.resp;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

import np.module.base.api.questionnaire.dto.QuestionnaireRuleInfoDTO;

/** 问卷详情响应 */
@Data
public class QuestionDetailRespDTO {

    private String id;

    private String name;

    private String type;

    private String status;

    private String teamId;

    private String teamName;

    private String creator;

    private Integer sendNum;

    private Integer reclaimNum;

    private String contentData;

    private String contentText;

    private String coverUrl;

    private Boolean sendFlag;

    private LocalDateTime createTime;

    private List<QuestionnaireRuleInfoDTO> ruleInfoDTOList;

    /**
     * The display flags stay strings here, as in the save request.
     */
    private String resultShow;

    private String scoreShow;

}
