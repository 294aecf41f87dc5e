/*
 * Serves the paged send records of a questionnaire. It delegates to the patient questionnaire
 * service and converts the MyBatis-Plus page it returns into the framework's PageResult.
 */
package np.module.base.service.record;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import jakarta.annotation.Resource;

import np.framework.common.pojo.PageResult;
import np.module.base.api.record.dto.req.RecordListReqDTO;
import np.module.base.api.record.dto.resp.RecordListRespDTO;
import np.module.base.service.questionnaire.QuestionnairePatientService;
import np.module.system.controller.admin.questionnaire.vo.req.QuestionnairePatientReqVO;

import org.springframework.stereotype.Service;

@Service
public class RecordServiceImpl implements RecordService {

    @Resource
    private QuestionnairePatientService questionnairePatientService;

    @Override
    public PageResult<RecordListRespDTO> querySendRecordList(RecordListReqDTO reqDTO) {
        // Only the questionnaire id and the paging values are carried over; no other field of
        // reqDTO reaches the query.
        QuestionnairePatientReqVO reqVO = QuestionnairePatientReqVO.builder()
                .quesId(reqDTO.getQuesId())
                .pageNo(reqDTO.getPageNo())
                .pageSize(reqDTO.getPageSize())
                .build();
        Page<RecordListRespDTO> page = questionnairePatientService.getSendRecordPageByParams(reqVO);
        // The total is taken from the page, so callers get the full match count and not just the
        // size of this page.
        return new PageResult<>(page.getRecords(), page.getTotal());
    }
}
