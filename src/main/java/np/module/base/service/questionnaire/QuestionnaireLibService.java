/*
 * Contract for the questionnaire library, extending IService so implementations also get generic
 * MyBatis-Plus CRUD on QuestionnaireLibDO. It covers authoring (paged and simple listings, save or
 * edit, detail, status change), sending to patients and exporting their results, and to-do records
 * per patient. It also covers statistics such as daily stats, send counters and per-questionnaire
 * sort info.
 */
package np.module.base.service.questionnaire;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;
import java.util.Map;

import np.framework.common.pojo.PageResult;
import np.module.base.api.event.dto.resp.ToDoListRespDTO;
import np.module.base.api.material.dto.req.MaterialsSimpleReqDTO;
import np.module.base.api.material.dto.resp.MaterialsSimpleRespDTO;
import np.module.base.api.questionnaire.dto.QuesStatsSortDTO;
import np.module.base.api.questionnaire.dto.QuestionDetailDTO;
import np.module.base.api.questionnaire.dto.req.QuestionnaireListReqDTO;
import np.module.base.api.questionnaire.dto.req.QuestionnaireSaveReqDTO;
import np.module.base.api.questionnaire.dto.req.QuestionnaireStatsReqDTO;
import np.module.base.api.questionnaire.dto.resp.QuestionDetailRespDTO;
import np.module.base.dal.dataobject.hospital.HospitalUserDO;
import np.module.base.dal.dataobject.questionnaire.QuestionnaireLibDO;
import np.module.system.controller.admin.patient.vo.PatientRespVO;
import np.module.system.controller.admin.questionnaire.QuestionnairePatientParamVO;
import np.module.system.controller.admin.questionnaire.vo.QuestionnairePageParamVO;
import np.module.system.controller.admin.questionnaire.vo.req.QuestionnairePatientExportReqVO;
import np.module.system.controller.admin.questionnaire.vo.resp.QuestionnairePatientRespVO;

/**
 * 问卷库服务
 */
public interface QuestionnaireLibService extends IService<QuestionnaireLibDO> {

    /**
     * 分页查询问卷列表
     */
    PageResult<QuestionDetailRespDTO> pageQuestionnaireList(QuestionnaireListReqDTO reqDTO);

    /**
     * 新增或编辑问卷
     */
    QuestionDetailRespDTO saveOrEditQuestionnaire(QuestionnaireSaveReqDTO reqDTO);

    QuestionDetailRespDTO getQuestionnaireById(String id);

    /**
     * 根据问卷ID获取患者列表
     */
    List<PatientRespVO> getPatientsByQuestionnaireId(String quesId, String userId, String eventId);

    /**
     * Unpaged counterpart of getSimpleQuestionnairePage; both take MaterialsSimpleReqDTO.
     */
    List<MaterialsSimpleRespDTO> getSimpleQuestionnaire(MaterialsSimpleReqDTO reqDTO);

    PageResult<MaterialsSimpleRespDTO> getSimpleQuestionnairePage(MaterialsSimpleReqDTO reqDTO);

    /**
     * Looks up several questionnaires at once within one hospital, returning the simplified DTO.
     */
    List<MaterialsSimpleRespDTO> listInIdsAndHospId(List<String> ids, String hospId);

    /**
     * Status is a String code; StatusEnum defines "1" and "0" in that form.
     */
    void changeStatus(String id, String status);

    /**
     * 问卷结果导出数据
     */
    QuestionnairePatientRespVO getQuestionnairePatientListById(QuestionnairePatientExportReqVO exportReqVO);

    /**
     * 保存患者问卷信息
     */
    void savePatients(QuestionnairePatientParamVO paramVO);

    /**
     * Takes patient ids and the acting hospital user and returns to-do lists in a map keyed by
     * String.
     */
    Map<String, List<ToDoListRespDTO>> mapRecordInPatientIds(List<String> patientIds, HospitalUserDO userDO);

    /**
     * Returns entity rows, taking the same QuestionnairePageParamVO that
     * QuestionnaireLibMapper.listByParams filters on.
     */
    List<QuestionnaireLibDO> listByParams(QuestionnairePageParamVO paramVO);

    /**
     * 按天统计问卷数据
     */
    void statsQuestionDataByParams(QuestionnaireStatsReqDTO reqDTO);

    /**
     * 累加问卷发送数量
     */
    void updateSendNumByIds(Map<String, Integer> quesSendNumMap);

    /**
     * 同步问卷统计数据
     */
    void syncQuestionStats(String quesId);

    /**
     * 解析问卷题目
     */
    List<QuestionDetailDTO> getQuestionDetailList(QuestionnaireLibDO quesLibDO);

    /**
     * Paired with setQuesStatsSortInfo, which receives the whole DTO and no separate questionnaire
     * id.
     */
    QuesStatsSortDTO getQuestionStatsSortedInfoById(String quesId);

    void setQuesStatsSortInfo(QuesStatsSortDTO quesStatsSortDTO);

    /**
     * Unpaged counterpart of pageQuestionnaireList, taking the same request type.
     */
    List<QuestionDetailRespDTO> getSimpleQuestionList(QuestionnaireListReqDTO reqDTO);

}
