/*
 * Declares the operations on questionnaires sent to patients: submitting and reading results,
 * sending to one or many patients, changing or deleting records by patient id, and querying send
 * records, to-do items, message records and statistics. Because it extends MyBatis-Plus IService,
 * callers also get the generic CRUD and lambda query methods on QuestionnairePatientDO.
 * RecordServiceImpl uses this service to page send records.
 */
package np.module.base.service.questionnaire;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;
import java.util.Map;

import np.framework.common.pojo.PageResult;
import np.module.base.api.event.dto.resp.ToDoListRespDTO;
import np.module.base.api.questionnaire.dto.req.QuestionnaireResultReqDTO;
import np.module.base.api.questionnaire.dto.resp.PatientResultRespDTO;
import np.module.base.api.questionnaire.dto.resp.QuesStatsDetailRespDTO;
import np.module.base.api.record.dto.req.RecordListReqDTO;
import np.module.base.api.record.dto.resp.RecordListRespDTO;
import np.module.base.dal.dataobject.questionnaire.QuestionnairePatientDO;
import np.module.system.controller.admin.questionnaire.QuestionnairePatientParamVO;
import np.module.system.controller.admin.questionnaire.vo.QuestionnaireStatsParamVO;
import np.module.system.controller.admin.questionnaire.vo.req.QuestionnairePatientReqVO;
import np.module.system.controller.app.patient.vo.resp.MessageRecordRespVO;
import np.module.system.controller.app.questionnaire.vo.QuesMessageRecordParamsVO;
import np.module.system.controller.app.questionnaire.vo.QuestionnaireResultReqVO;
import np.module.system.controller.app.questionnaire.vo.SavePatientParamVO;

/**
 * 患者问卷服务
 */
public interface QuestionnairePatientService extends IService<QuestionnairePatientDO> {

    /**
     * 提交问卷结果
     */
    PatientResultRespDTO saveQuestionnaireResult(QuestionnaireResultReqDTO reqDTO);

    /**
     * 批量发送问卷给患者
     */
    void saveBatchPatients(QuestionnairePatientParamVO paramVO);

    /**
     * Overload of the id-based lookup below: it takes the app-side request VO instead of a record
     * id, and both return the same response type.
     */
    PatientResultRespDTO getQuestionnaireResult(QuestionnaireResultReqVO reqVO);

    PatientResultRespDTO getQuestionnaireResult(String id);

    void updateByPatientId(QuestionnairePatientDO quesPatientDO, String oldPatientId);

    void removeBatchByPatientId(List<String> patientIds);

    Map<String, ToDoListRespDTO> mapPositiveToDoList(List<String> quesPatientIds);

    /**
     * 给单个患者发送问卷，返回填写链接
     */
    String savePatient(SavePatientParamVO paramVO);

    /**
     * Takes the same admin request VO as listByParam; this one returns to-do DTOs, while
     * listByParam returns the raw data objects.
     */
    List<ToDoListRespDTO> getRecordsByParam(QuestionnairePatientReqVO reqVO);

    List<QuestionnairePatientDO> listByParam(QuestionnairePatientReqVO reqVO);

    List<MessageRecordRespVO> getMessageRecordByParams(QuesMessageRecordParamsVO paramsVO);

    /**
     * RecordServiceImpl sets only quesId, pageNo and pageSize on the VO before calling this. It
     * then copies the page's records and total into a PageResult, so the returned page must carry
     * both.
     */
    Page<RecordListRespDTO> getSendRecordPageByParams(QuestionnairePatientReqVO reqVO);

    Integer getQuestionnairePatientRepeatSendNum(QuestionnaireStatsParamVO reqVO);

    /**
     * Unlike getSendRecordPageByParams, this takes the API request DTO directly and returns the
     * framework PageResult rather than a MyBatis-Plus Page.
     */
    PageResult<QuesStatsDetailRespDTO> queryQuestionnaireRecordPage(RecordListReqDTO reqVO);

}
