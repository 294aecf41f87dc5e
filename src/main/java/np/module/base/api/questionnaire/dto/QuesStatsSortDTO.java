/*
 * Display order of the statistics items for one questionnaire, held as a list of strings.
 */
package np.module.base.api.questionnaire.dto;

import java.util.List;

import lombok.Data;

/** 问卷统计项排序信息 */
@Data
public class QuesStatsSortDTO {

    private String quesId;

    private List<String> sortList;

}
