/*
 * Material search filters, with paging set to page 1 of 10 rows when the caller sends no page
 * fields.
 */
package np.module.base.api.material.dto.req;

import lombok.Data;

/** 素材简单查询请求 */
@Data
public class MaterialsSimpleReqDTO {

    private String hospId;

    private String teamId;

    private String keyword;

    private String userId;

    private String materialType;

    private Integer pageNo = 1;

    private Integer pageSize = 10;

    private Boolean excludeTeamFlag;

}
