package kd.bos.print.core.data.datasource;

import java.util.Map;

/**
 * Data source of a bill's approval line or approval activities, read from the workflow service by
 * the bill's key.
 */
public class WorkflowDataSource extends PrtDataSource {

    private String formId;

    /**
     * The key of the bill whose workflow is read. It is null until set.
     */
    private String businessKey;

    /**
     * Extra parameters for the workflow read. They are null until set.
     */
    private Map<String, Object> workFlowParams;

    /**
     * dsType is passed through, so this one class covers both the approval line and the approval
     * activities.
     */
    public WorkflowDataSource(String dsName, DsType dsType, String formId) {
        super(dsName, dsType);
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public Map<String, Object> getWorkFlowParams() {
        return workFlowParams;
    }

    public void setWorkFlowParams(Map<String, Object> workFlowParams) {
        this.workFlowParams = workFlowParams;
    }
}
