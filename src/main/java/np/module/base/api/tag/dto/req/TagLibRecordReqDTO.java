/*
 * Looks up tag values by a list of their ids, through either the builder or the no-arg
 * constructor.
 */
package np.module.base.api.tag.dto.req;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** 标签值查询请求 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TagLibRecordReqDTO {

    private List<String> tagLibRecordIds;

}
