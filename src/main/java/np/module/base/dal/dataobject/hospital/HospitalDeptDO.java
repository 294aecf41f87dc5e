/*
 * Row of hospital_dept: a department within a hospital, linked to its WeChat department id and to
 * a parent department through parentId, with a display order.
 */
package np.module.base.dal.dataobject.hospital;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import np.framework.mybatis.core.dataobject.BaseNoLogicDO;

/**
 * 医院部门
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("hospital_dept")
public class HospitalDeptDO extends BaseNoLogicDO {

    private String id;

    private String hospId;

    private String name;

    private String wechatId;

    private String parentId;

    private Integer deptOrder;
}
