/*
 * Row of tag_operate_stats_record: a tag applied to a patient, storing the tag id, value id and
 * value text, with an integer status that TagOperateStatsRecordReqDTO can filter on.
 */
package np.module.base.dal.dataobject.tag;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;

/**
 * 患者标签记录
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("tag_operate_stats_record")
public class TagOperateStatsRecordDO extends BaseNoLogicDO {

    private String id;

    private String patientId;

    private String tagLibId;

    private String tagLibRecordId;

    private String tagLibRecordValue;

    private Integer status;
}
