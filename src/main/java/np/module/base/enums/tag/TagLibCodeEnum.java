/*
 * Tag codes; only ID_NUMBER's code matches its constant name, and the other two drop the _CODE
 * suffix.
 */
package np.module.base.enums.tag;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 标签库编码
 */
@Getter
@AllArgsConstructor
public enum TagLibCodeEnum {
    ID_NUMBER("ID_NUMBER"),
    GENDER_CODE("GENDER"),
    WX_RELATION_CODE("WX_RELATION");

    private final String code;
}
