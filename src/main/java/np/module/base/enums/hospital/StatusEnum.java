/*
 * Binds enable and disable to the string codes "1" and "0".
 */
package np.module.base.enums.hospital;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 启用状态
 */
@Getter
@AllArgsConstructor
public enum StatusEnum {
    ENABLE("1"),
    DISABLE("0");

    private final String status;
}
