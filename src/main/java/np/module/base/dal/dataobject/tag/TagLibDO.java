/*
 * Row of tag_lib: a tag definition with its name and a string flag for base archive membership.
 */
package np.module.base.dal.dataobject.tag;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;

/**
 * 标签库
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("tag_lib")
public class TagLibDO extends BaseNoLogicDO {

    private String id;

    private String name;

    private String isBaseArchive;
}
