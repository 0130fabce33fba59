/*
 * Builds the workflow group of the designer tree. The root is a non-bindable "workflow" node
 * holding two grid-bindable data sources, approval opinions and approval activities, which carry
 * the same five fields. Field and source names are localized resources loaded each time build
 * runs. existWorkflow is a separate static check for whether a form is a bill with a bill-status
 * field.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * 工作流节点：审批意见（审批记录逐条输出）与审批节点两个数据源，放在单据数据源的最前面。
 * The field keys are those of the rows the workflow service returns for printing.
 */
public class WorkflowDsBuilder extends BaseDsBuilder {

    private static final String PROJECT_NAME = PrtDataSourceUtil.PROJECT_NAME;

    /**
     * 表单能否走工作流：有单据状态字段的单据才会提交审批。
     */
    public static boolean existWorkflow(String formId) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
        // A form that is not a bill, or a bill whose status field name is blank, reports no
        // workflow.
        return entityType instanceof BillEntityType
                && StringUtils.isNotBlank(((BillEntityType) entityType).getBillStatus());
    }

    @Override
    public void init() {
        this.key = "workflow";
        this.name = ResManager.loadKDString("工作流", "WorkflowDsBuilder_0", PROJECT_NAME);
        this.dsType = DsType.Workflow;
        this.isDs = false;
    }

    @Override
    public List buildItems() {
        List<Object> items = new ArrayList<>(2);
        items.add(buildWfDs("approveline", ResManager.loadKDString("审批意见", "WorkflowDsBuilder_1", PROJECT_NAME),
                DsType.Approveline));
        items.add(buildWfDs("approveactivity", ResManager.loadKDString("审批节点", "WorkflowDsBuilder_2", PROJECT_NAME),
                DsType.Approveactivity));
        return items;
    }

    /**
     * Unlike BaseDsBuilder.build, these nodes also set IsDataGridDs, so each source can be bound
     * to a data grid.
     */
    private Map<String, Object> buildWfDs(String dsKey, String dsName, DsType type) {
        Map<String, Object> ds = new HashMap<>(8);
        ds.put("Key", dsKey);
        ds.put("Name", dsName);
        ds.put("DsType", type);
        ds.put("Icon", type.getIcon());
        ds.put("IsDs", Boolean.TRUE);
        ds.put("IsDataGridDs", Boolean.TRUE);
        // Both sources share the field keys activityname, assignee, result, message and time. Only
        // time is a Date field and the rest are Text; createFieldNode sets each field's TextFormat
        // from that type.
        List<Object> fields = new ArrayList<>(5);
        fields.add(createFieldNode("activityname", ResManager.loadKDString("审批节点", "WorkflowDsBuilder_2", PROJECT_NAME), FieldType.Text));
        fields.add(createFieldNode("assignee", ResManager.loadKDString("审批人", "WorkflowDsBuilder_3", PROJECT_NAME), FieldType.Text));
        fields.add(createFieldNode("result", ResManager.loadKDString("审批结果", "WorkflowDsBuilder_4", PROJECT_NAME), FieldType.Text));
        fields.add(createFieldNode("message", ResManager.loadKDString("审批意见", "WorkflowDsBuilder_1", PROJECT_NAME), FieldType.Text));
        fields.add(createFieldNode("time", ResManager.loadKDString("审批时间", "WorkflowDsBuilder_5", PROJECT_NAME), FieldType.Date));
        ds.put("Items", fields);
        return ds;
    }
}
