/*
 * Export result: a file name, header rows and data rows; the export test expects null heads when
 * the team lies outside the user's teams.
 */
package np.module.system.controller.admin.questionnaire.vo.resp;

import java.util.List;

import lombok.Data;

/** 问卷结果导出响应 */
@Data
public class QuestionnairePatientRespVO {

    private String fileName;

    private List<List<String>> excelHeadList;

    private List<List<Object>> excelDataList;

}
