/*
 * Filter for patient tag records by one patient or many, by tag ids and status, with a closed-team
 * selection flag.
 */
package np.module.base.api.tag.dto.req;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** 患者标签记录查询请求 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TagOperateStatsRecordReqDTO {

    private String patientId;

    private List<String> patientIdList;

    private List<String> tagLibIdList;

    private Integer status;

    private Boolean isCloseTeamSelected;

}
