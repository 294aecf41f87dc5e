/*
 * Row of questionnaire_lib: a questionnaire definition owned by a hospital and team, with enum
 * type, status, send and reclaim counters, content, cover, display flags and stats sort info.
 */
package np.module.base.dal.dataobject.questionnaire;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;
import np.module.base.enums.questionnaire.QuestionnaireTypeEnum;

/**
 * 问卷库
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("questionnaire_lib")
public class QuestionnaireLibDO extends BaseNoLogicDO {

    private String id;

    private String hospId;

    private String teamId;

    private String name;

    /**
     * An enum here, but a string in QuestionnaireSaveReqDTO and QuestionDetailRespDTO.
     */
    private QuestionnaireTypeEnum type;

    private String status;

    private Integer sendNum;

    private Integer reclaimNum;

    private String contentText;

    private String contentData;

    private String coverUrl;

    private String resultShow;

    private String scoreShow;

    private String statsSortInfo;
}
