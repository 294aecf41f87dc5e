/*
 * Loads tag library entries by id and indexes them by id.
 */
package np.module.base.service.tag;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import np.module.base.dal.dataobject.tag.TagLibDO;
import np.module.base.dal.mysql.tag.TagLibMapper;

import org.springframework.stereotype.Service;

@Service
public class TagLibServiceImpl extends ServiceImpl<TagLibMapper, TagLibDO> implements TagLibService {

    @Override
    public Map<String, TagLibDO> mapInIds(List<String> ids) {
        if (CollUtil.isEmpty(ids)) {
            return new HashMap<>();
        }
        // Ids that have no row are simply absent from the map, and an empty input returns an empty
        // map without a query.
        return listByIds(ids).stream().collect(Collectors.toMap(TagLibDO::getId, tag -> tag));
    }
}
