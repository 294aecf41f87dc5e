package np.module.base.service.tag;

import java.util.List;
import java.util.Map;

import np.module.base.dal.dataobject.tag.TagLibDO;

/**
 * 标签库服务
 */
public interface TagLibService {

    /** 标签id -> 标签 */
    Map<String, TagLibDO> mapInIds(List<String> ids);
}
