/*
 * Filters questionnaire library rows by optional criteria from QuestionnairePageParamVO, either as
 * a full list or as one page. Both public methods share buildParamsWrapper, so a list and a page
 * for the same parameters apply the same filters and the same newest-first ordering by creation
 * time.
 */
package np.module.base.dal.mysql.questionnaire;

import java.util.List;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import np.module.base.dal.dataobject.questionnaire.QuestionnaireLibDO;
import np.module.system.controller.admin.questionnaire.vo.QuestionnairePageParamVO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 问卷库 Mapper
 */
@Mapper
public interface QuestionnaireLibMapper extends BaseMapper<QuestionnaireLibDO> {

    /**
     * Returns every matching row with no paging; with all filters empty that is the whole table.
     */
    default List<QuestionnaireLibDO> listByParams(QuestionnairePageParamVO paramVO) {
        return selectList(buildParamsWrapper(paramVO));
    }

    /**
     * pageNo and pageSize become the MyBatis-Plus Page; the result carries the total and that
     * page's records.
     */
    default Page<QuestionnaireLibDO> getPageByParams(QuestionnairePageParamVO paramVO) {
        return selectPage(new Page<>(paramVO.getPageNo(), paramVO.getPageSize()), buildParamsWrapper(paramVO));
    }

    /**
     * Each clause is added only when its value is non-empty, and the added clauses are ANDed.
     * Example: teamIds [t1, t2] with neTeamIds [t2] keeps only t1, and keyword "x" matches names
     * containing x.
     */
    private LambdaQueryWrapper<QuestionnaireLibDO> buildParamsWrapper(QuestionnairePageParamVO paramVO) {
        return new LambdaQueryWrapper<QuestionnaireLibDO>()
                .eq(StrUtil.isNotEmpty(paramVO.getId()), QuestionnaireLibDO::getId, paramVO.getId())
                .in(CollUtil.isNotEmpty(paramVO.getIds()), QuestionnaireLibDO::getId, paramVO.getIds())
                .eq(StrUtil.isNotEmpty(paramVO.getType()), QuestionnaireLibDO::getType, paramVO.getType())
                .eq(StrUtil.isNotEmpty(paramVO.getStatus()), QuestionnaireLibDO::getStatus, paramVO.getStatus())
                .eq(StrUtil.isNotEmpty(paramVO.getHospId()), QuestionnaireLibDO::getHospId, paramVO.getHospId())
                .eq(StrUtil.isNotEmpty(paramVO.getTeamId()), QuestionnaireLibDO::getTeamId, paramVO.getTeamId())
                .in(CollUtil.isNotEmpty(paramVO.getTeamIds()), QuestionnaireLibDO::getTeamId, paramVO.getTeamIds())
                .notIn(CollUtil.isNotEmpty(paramVO.getNeTeamIds()), QuestionnaireLibDO::getTeamId, paramVO.getNeTeamIds())
                .like(StrUtil.isNotEmpty(paramVO.getKeyword()), QuestionnaireLibDO::getName, paramVO.getKeyword())
                .orderByDesc(QuestionnaireLibDO::getCreateTime);
    }
}
