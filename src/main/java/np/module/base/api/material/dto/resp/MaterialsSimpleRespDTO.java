/*
 * Brief material listing entry with title, cover image and link, plus a questionnaire category.
 */
package np.module.base.api.material.dto.resp;

import lombok.Data;

import np.module.base.enums.questionnaire.QuestionnaireTypeEnum;

/** 素材简单信息响应 */
@Data
public class MaterialsSimpleRespDTO {

    private String id;

    private String materialId;

    private String title;

    private String coverUrl;

    private String materialType;

    /**
     * Enum-typed, unlike the string materialType beside it.
     */
    private QuestionnaireTypeEnum questionnaireType;

    private String url;

}
