/*
 * Row of tag_lib_record: one value of a tag, pointing to its parent through parentCode;
 * TagLibRecordReqDTO looks these up by id.
 */
package np.module.base.dal.dataobject.tag;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;

/**
 * 标签值
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("tag_lib_record")
public class TagLibRecordDO extends BaseNoLogicDO {

    private String id;

    private String parentCode;

    private String name;
}
