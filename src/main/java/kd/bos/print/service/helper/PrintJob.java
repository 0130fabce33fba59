package kd.bos.print.service.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.WFParam;
import kd.bos.print.core.data.IPrintDataProvider;

/**
 * One template to render in an export: the template, the form and bills it prints, the data
 * provider that reads them, and the workflow parameters of its approval data sources.
 */
public class PrintJob {

    private String name;

    private String formId;

    private String pageId;

    private String printType;

    private PrintMetadata metadata;

    /**
     * Stored as given and returned by getPkIds as the same list, so later changes to the caller's
     * list show up here.
     */
    private List<Object> pkIds;

    private IPrintDataProvider dataProvider;

    public void setName(String name) {
        this.name = name;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setPrintType(String printType) {
        this.printType = printType;
    }

    public PrintMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(PrintMetadata metadata) {
        this.metadata = metadata;
    }

    public List<Object> getPkIds() {
        return pkIds;
    }

    public void setPkIds(List<Object> pkIds) {
        this.pkIds = pkIds;
    }

    /**
     * The first bill of the job, null when it prints none.
     */
    public Object getPkId() {
        return pkIds == null || pkIds.isEmpty() ? null : pkIds.get(0);
    }

    public IPrintDataProvider getDataProvider() {
        return dataProvider;
    }

    public void setDataProvider(IPrintDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    /**
     * The approval-line parameters of the template's workflow settings, null when it has none.
     */
    public Map<String, Object> getWorkFlowParams() {
        // A job without metadata, or a template without workflow settings, gives null and no map.
        WFParam wfParam = metadata == null ? null : metadata.getWfParam();
        if (wfParam == null) {
            return null;
        }
        // A new map on every call, so a caller may change it without affecting the metadata or
        // other callers.
        Map<String, Object> params = new HashMap<>(8);
        params.put("approveLineType", wfParam.getApproveLineType());
        params.put("approveLineSort", wfParam.getApproveLineSort());
        params.put("includeUserNode", wfParam.isIncludeUserNode());
        params.put("includeImg", wfParam.isIncludeImg());
        params.put("includeCall", wfParam.isIncludeCall());
        return params;
    }
}
