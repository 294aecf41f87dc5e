/*
 * Patient mapper: generic MyBatis-Plus CRUD plus a single-row lookup by any column.
 */
package np.module.base.dal.mysql.patient;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import np.module.base.dal.dataobject.patient.PatientsDO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 患者 Mapper
 */
@Mapper
public interface PatientsMapper extends BaseMapper<PatientsDO> {

    /**
     * column is a raw SQL column name, and more than one matching row makes selectOne fail.
     */
    default PatientsDO selectOne(String column, Object value) {
        return selectOne(new QueryWrapper<PatientsDO>().eq(column, value));
    }
}
