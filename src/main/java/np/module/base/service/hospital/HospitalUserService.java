/*
 * Contract for hospital user operations, extending IService so implementations also carry generic
 * MyBatis-Plus CRUD on HospitalUserDO. Its methods cover lookups scoped by hospital id, single and
 * batch updates, department user trees and keyword lists, patient and tag queries by user or
 * patient id, and the login info and permissions of the current user.
 */
package np.module.base.service.hospital;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import np.module.base.api.hospital.dto.req.HospitalUserReqDTO;
import np.module.base.api.hospital.dto.resp.UserLoginInfoRespDTO;
import np.module.base.api.hospital.dto.resp.UserRespDTO;
import np.module.base.api.patient.dto.resp.PatientRespDTO;
import np.module.base.api.user.dto.UserStructureRespDTO;
import np.module.base.dal.dataobject.hospital.HospitalUserDO;
import np.module.base.dal.dataobject.tag.TagLibRecordDO;

/**
 * 系统服务-用户领域服务
 */
public interface HospitalUserService extends IService<HospitalUserDO> {

    List<HospitalUserDO> getUsersByHospitalId(String hospitalId);

    void updateUser(HospitalUserDO updateReqDTO);

    /**
     * Status is a String code; StatusEnum defines "1" and "0" in that form.
     */
    void changeUserStatus(String userId, String status);

    /**
     * 根据id和医院id查询用户
     */
    List<HospitalUserDO> getUserInIDsAndHospId(List<String> ids, String hospId);

    /**
     * 根据id（或数字userId）和医院id查询启用的用户，以传入的id为键
     */
    Map<String, HospitalUserDO> mapInIDsAndHospId(List<String> ids, String hospId);

    /**
     * 根据微信id，医院id查询用户
     */
    HospitalUserDO getUserByWechatId(String wechatId, String hospitalId);

    void updateBatchInId(List<HospitalUserDO> users);

    List<HospitalUserDO> getAbleUserByHospId(String hospId);

    /**
     * 部门用户树
     */
    List<UserStructureRespDTO> userTree(String hospId, String teamId, String type, String keyword);

    /**
     * 模糊查询用户列表
     */
    List<UserRespDTO> listByHospIdAndKeyword(String hospitalId, String keyword);

    /**
     * Takes the same request DTO type as listByParams but returns entities instead of UserRespDTO.
     */
    List<HospitalUserDO> getHospitalUserList(HospitalUserReqDTO hospitalUserReqDTO);

    /**
     * 根据id查询用户详情：数字时按userId查询，否则按id查询，同时匹配微信id
     */
    HospitalUserDO getUserById(String userId);

    /**
     * 获取用户数据范围科室ID集合
     */
    Set<String> getUserDataScopeDeptIds(Long userId);

    /**
     * 通过userId获取患者列表/模糊匹配姓名
     */
    List<PatientRespDTO> getPatients(String userId, String patientName);

    List<TagLibRecordDO> getPatientTag(String patientId);

    UserLoginInfoRespDTO getLoginInfoById(String id);

    /**
     * 获取登录用户信息
     */
    UserLoginInfoRespDTO getLoginUserInfo();

    /**
     * 获取用户权限
     */
    UserLoginInfoRespDTO getLoginUserAuth();

    UserRespDTO getUserDetail(String userId);

    List<UserRespDTO> listByParams(HospitalUserReqDTO reqDTO);

    /**
     * The total comes back as a primitive int, scoped by one hospital id.
     */
    int getTotal(String hospId);

    /**
     * Takes a MyBatis-Plus Page for current page and size and returns a page of entity rows rather
     * than DTOs.
     */
    Page<HospitalUserDO> getPageList(String hospId, Page<HospitalUserDO> pagination);

    /**
     * Boxed Boolean return, so unboxing a null result would throw.
     */
    Boolean isLoginUserSuperAdmin();

}
