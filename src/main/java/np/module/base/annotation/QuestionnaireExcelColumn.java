package np.module.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 问卷导出Excel列 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface QuestionnaireExcelColumn {

    /** 列名 */
    String name();

    /** 列序号 */
    int index();

}
