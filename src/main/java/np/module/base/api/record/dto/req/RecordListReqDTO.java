/*
 * Pages the send records of one questionnaire, defaulting to page 1 of 10 rows.
 */
package np.module.base.api.record.dto.req;

import lombok.Data;

/** 发送记录查询请求 */
@Data
public class RecordListReqDTO {

    private String quesId;

    private Integer pageNo = 1;

    private Integer pageSize = 10;

}
