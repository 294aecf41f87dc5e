/*
 * Fixed export columns for send date, submit date and team name, each annotated with its header
 * text and its column index from 0 to 2.
 */
package np.module.system.controller.admin.questionnaire.vo;

import lombok.Data;

import np.module.base.annotation.QuestionnaireExcelColumn;

/** 问卷结果导出的关键列 */
@Data
public class QuestionnaireExcelVO {

    @QuestionnaireExcelColumn(name = "发送问卷日期", index = 0)
    private String sendTime;

    @QuestionnaireExcelColumn(name = "提交问卷日期", index = 1)
    private String submitTime;

    @QuestionnaireExcelColumn(name = "所属团队", index = 2)
    private String teamName;

}
