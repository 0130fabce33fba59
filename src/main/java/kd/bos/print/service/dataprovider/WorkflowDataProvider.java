/*
 * Fetches workflow approval data for a print data source from IWorkflowService and reshapes it
 * into DataRowSet rows for printing. getWorkflowApproveLine asks for the full approval route and
 * turns each returned map into its own row set. getWorkflowApproveActivity asks for the comments
 * of one kind of node and merges all of them into a single row set. Both read the business key and
 * the optional workflow parameters from the WorkflowDataSource and fall back to defaults. Both
 * catch and log any failure, so callers get an empty list instead of an exception.
 */
package kd.bos.print.service.dataprovider;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.WorkflowDataSource;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.api.IWorkflowService;

/**
 * @ClassName: WorkflowDataProvider
 * @Description: 工作流获取填充数据
 */
public class WorkflowDataProvider {
    private static final Log log = LogFactory.getLog(WorkflowDataProvider.class);

    /**
     * @param dataSource
     * @methodName: getWorkflowApproveLine
     * @Description: 获取审批流数据
     * @return: java.util.List<kd.bos.print.core.data.DataRowSet>
     */
    static List<DataRowSet> getWorkflowApproveLine(WorkflowDataSource dataSource) {
        String businessKey = dataSource.getBusinessKey();
        // A blank business key means there is no document to look up. The returned
        // Collections.EMPTY_LIST is immutable, so callers must not add to it.
        if (StringUtils.isBlank(businessKey)){
            return Collections.EMPTY_LIST;
        }

        List<DataRowSet> dataRowSets = new ArrayList<>();

        // These defaults apply when the data source carries no workflow parameters or a key is
        // absent; each one is overridden independently below.
        String approveLineType = "all";
        String approveLineSort = "default";
        boolean includeUserNode = false;
        boolean includeImage = true;
        boolean includeCall = false;

        Map<String, Object> wfParams = dataSource.getWorkFlowParams();
        if (wfParams != null && !wfParams.isEmpty()) {

            Object approveLineTypeObj = wfParams.get("approveLineType");
            Object approveLineSortObj = wfParams.get("approveLineSort");
            Object includeUserNodeObj = wfParams.get("includeUserNode");
            Object includeImgObj = wfParams.get("includeImg");
            Object includeCallObj = wfParams.get("includeCall");

            // Type and sort are replaced only by non-blank values, so an empty string keeps the
            // default.
            if (StringUtils.isNotBlank(approveLineTypeObj)) {
                approveLineType = approveLineTypeObj.toString();
            }

            if (StringUtils.isNotBlank(approveLineSortObj)) {
                approveLineSort = approveLineSortObj.toString();
            }

            // Flags go through Boolean.parseBoolean on the string form, so only "true" in any
            // letter case gives true. A value such as "yes" or 1 turns the flag off, while a
            // missing key keeps the default.
            if (includeUserNodeObj != null) {
                includeUserNode = Boolean.parseBoolean(String.valueOf(includeUserNodeObj));
            }

            if (includeImgObj != null) {
                includeImage = Boolean.parseBoolean(String.valueOf(includeImgObj));
            }

            if (includeCallObj != null) {
                includeCall = Boolean.parseBoolean(String.valueOf(includeCallObj));
            }
        }

        try {

            // The include flags are sent under the service's own key names, e.g. includeImg
            // becomes includeSSCImageUpload. approveLineType is not put in this map; it is passed
            // as a separate argument.
            Map<String, Object> printParam = new HashMap<>(3);
            printParam.put("order", approveLineSort);
            printParam.put("includeUserTask", includeUserNode);
            printParam.put("includeSSCImageUpload", includeImage);
            printParam.put("includeCallActivity", includeCall);
            printParam.put("entityNumber", dataSource.getFormId());

            // 请求参数，用于输出日志
            StringBuilder requestParams = new StringBuilder();
            // Built only for the log lines below, so each log entry records exactly what was sent
            // to the service.
            requestParams.append(ResManager.loadKDString("请求参数：【businessKey:",
                    "WorkflowDataProvider_0", "bos-print-service"))
                    .append(businessKey)
                    .append(",approveLineType:")
                    .append(approveLineType)
                    .append(",printParam:")
                    .append(JSON.toJSONString(printParam))
                    .append('】');

            // A null result leaves the list empty. Any exception from the lookup or the conversion
            // is caught below, so the method returns the empty list rather than failing the print.
            Collection<Map<String, String>> wfDatas = getWFService()
                    .getPrintCommentWithParam(businessKey, approveLineType, printParam);
            if (wfDatas != null) {
                log.info("新打印获取审批路线数据：" + requestParams.toString()
                        + "---返回结果:" + JSON.toJSONString(wfDatas));
                dataRowSets = lineNodesToDataRowSets(wfDatas);
            }
            else {
                log.info("新打印获取审批路线数据：" + requestParams.toString()
                        + "---返回结果为空");
            }

        }
        catch (Exception e) {
            log.error("新打印：获取审批线路出错, businessKey:" + businessKey, e);
        }
        return dataRowSets;
    }

    /**
     * @param dataSource
     * @methodName: getWorkflowApproveActivity
     * @Description: 获取审批节点数据
     * @return: java.util.List<kd.bos.print.core.data.DataRowSet>
     */
    static List<DataRowSet> getWorkflowApproveActivity(WorkflowDataSource dataSource) {
        String businessKey = dataSource.getBusinessKey();
        if (StringUtils.isBlank(businessKey)) {
            return Collections.EMPTY_LIST;
        }

        List<DataRowSet> dataRowSets = new ArrayList<DataRowSet>();
        try {
            // Default comment type when no singleactivity parameter is given; a non-blank value
            // replaces it verbatim.
            String type = "lastedConsent";
            Map<String, Object> wfParams = dataSource.getWorkFlowParams();
            if (wfParams != null && !wfParams.isEmpty()) {
                if (StringUtils.isNotBlank(wfParams.get("singleactivity"))) {
                    type = wfParams.get("singleactivity").toString();
                }
            }

            Collection<Map<String, String>> wfDatas = getWFService().getCommentForPrintByType(businessKey, type);
            // All returned activities are merged into one row set, so the resulting list holds at
            // most one element.
            if (wfDatas != null && wfDatas.size() > 0) {
                log.info("新打印：获取审批节点结果为：" + wfDatas);
                dataRowSets.add(activeNodesToRowSet(wfDatas));
            }
            else {
                log.info("新打印：获取审批节点结果为：空");
            }

        }
        catch (Exception e) {
            log.error("新打印：获取审批线路出错, businessKey:" + businessKey, e);
        }
        return dataRowSets;
    }

    /**
     * @param wfDatas
     * @methodName: activeNodesToRowSet
     * @Description: 将获取的节点信息转为打印数据源信息
     * @return: kd.bos.print.core.data.DataRowSet
     */
    private static DataRowSet activeNodesToRowSet(Collection<Map<String, String>> wfDatas) {
        DataRowSet rowSet = new DataRowSet();

        for (Map<String, String> activity : wfDatas) {
            String bizKey = activity.get("bizIdentifyKey");

            for (Map.Entry<String, String> entry : activity.entrySet()) {
                // Each field is keyed as bizIdentifyKey, then a dot, then the map key, so
                // activities that share a bizIdentifyKey write to the same slots. For example, two
                // maps with bizIdentifyKey A and assignee x, then y, both land in A.assignee.
                String fieldKey = bizKey + "." + entry.getKey();
                // Any key containing lowercase resultname is set to the localized agree text
                // whatever value was returned. The test is case-sensitive and runs on the whole
                // key, bizIdentifyKey prefix included.
                if (fieldKey.contains("resultname")) {
                    rowSet.put(fieldKey, new TextField(
                            ResManager.loadKDString("同意", "WorkflowDataProvider_1",
                                    "bos-print-service")));
                    continue;
                }

                Field oldField = rowSet.getField(fieldKey);
                // An empty slot (a NullField or blank text) takes the value as is; a filled slot
                // is handled by the branches below.
                if (oldField instanceof NullField
                        || oldField instanceof TextField && StringUtils.isBlank(oldField.getValue())) {
                    rowSet.put(fieldKey, new TextField(entry.getValue()));
                }
                else if (fieldKey.contains("assignee")
                        || fieldKey.contains("message")
                        || fieldKey.contains("usernameformatter")
                        || fieldKey.contains("activityName")
                        || fieldKey.contains("userNameFormatter")
                        || fieldKey.contains("time")
                        || fieldKey.contains("resultName")) {
                    // For the listed field names, the later value is appended after a newline, so
                    // the example above yields A.assignee = "x\ny". The checks are case-sensitive,
                    // so each spelling needs its own entry.
                    String newValue = oldField.getValue() + "\n" + entry.getValue();
                    rowSet.put(fieldKey, new TextField(newValue));
                }
                else {
                    // Any other key keeps its first value; later values are only logged.
                    log.info("activeNodesToRowSet:" + fieldKey + "=" + entry.getValue());
                }
            }
        }
        return rowSet;
    }

    /**
     * @param wfDatas
     * @methodName: lineNodesToDataRowSets
     * @Description: 将审批信息转为打印数据源信息列表
     * @return: java.util.List<kd.bos.print.core.data.DataRowSet>
     */
    private static List<DataRowSet> lineNodesToDataRowSets(Collection<Map<String, String>> wfDatas) {
        // Builds one row set per returned map, in the collection's iteration order. Each entry
        // becomes a text field under its plain key, without the bizIdentifyKey prefix that
        // activeNodesToRowSet adds.
        List<DataRowSet> dataRowSets = new ArrayList<DataRowSet>(10);
        for (Map<String, String> wfData : wfDatas) {
            DataRowSet rowSet = new DataRowSet();

            for (Map.Entry<String, String> entry : wfData.entrySet()) {
                rowSet.add(entry.getKey(), new TextField(entry.getValue()));
            }

            dataRowSets.add(rowSet);
        }

        return dataRowSets;
    }

    /**
     * Looks the service up through ServiceFactory on every call instead of keeping a reference.
     */
    private static IWorkflowService getWFService() {
        return ServiceFactory.getService(IWorkflowService.class);
    }

}
