/*
 * Audit columns inherited by the table entities: create and update times, plus creator and
 * updater.
 */
package np.framework.mybatis.core.dataobject;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 数据对象基类（无逻辑删除）
 */
@Data
public abstract class BaseNoLogicDO {

    private LocalDateTime createTime;

    private LocalDateTime updateTime;

    private String creator;

    private String updater;
}
