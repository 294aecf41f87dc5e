/*
 * Query parameter holding a single ward code, with Lombok accessors, builder and both
 * constructors.
 */
package np.module.system.controller.admin.microProgram.education.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** 病区宣教关联查询参数 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EducationWardRefVO {

    private String wardCode;

}
