/*
 * Builder-made holder for one export column: its header name, its column index and a field name.
 */
package np.module.system.controller.admin.questionnaire.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** 导出列信息 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ColumnVO {

    private String columnName;

    private int index;

    private String fieldName;

}
