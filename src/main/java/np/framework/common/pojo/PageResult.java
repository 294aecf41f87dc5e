/*
 * One page of items plus the total number of matching rows across all pages.
 */
package np.framework.common.pojo;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 分页结果
 */
@Data
@AllArgsConstructor
public class PageResult<T> {

    private List<T> list;

    private Long total;

    public static <T> PageResult<T> empty() {
        // Each call makes a new list with a total of 0.
        return new PageResult<>(new ArrayList<>(), 0L);
    }
}
