/*
 * Null-tolerant emptiness check in which a null collection counts as empty.
 */
package np.framework.common.util.data;

import java.util.Collection;

/**
 * 通用判断
 */
public class Common {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
