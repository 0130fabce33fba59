package kd.bos.print.business.scheme.service;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

/**
 * 打印条件服务：打印操作按表单上配置的打印条件分组单据、确定模板（按类名反射调用）。
 */
public interface IPrintConditionService {

    /**
     * 表单是否配置了打印条件
     */
    boolean haveNewPrintCondition(String billFormNumber);

    /**
     * 按打印条件把单据分到各模板的打印任务
     */
    Map<String, Object> buildPrintJobByCondition(String billFormNumber, List<Object> pkIds, IFormView view,
            Object printerId, String caption, Map<String, Object> workflowParam);

    /**
     * 模板id与满足其条件的单据id
     */
    Map<Object, List<Object>> getMatchIdsWithTemplate(String billFormNumber, List<Object> pkIds);
}
