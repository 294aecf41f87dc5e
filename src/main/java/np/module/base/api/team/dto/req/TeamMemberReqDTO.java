/*
 * Team membership lookup keyed by a single user id and built through the builder.
 */
package np.module.base.api.team.dto.req;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** 团队成员查询请求 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TeamMemberReqDTO {

    private String userId;

}
