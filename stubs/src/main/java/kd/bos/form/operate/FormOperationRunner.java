/* Stand-in for the platform's operation service of a form page: runs the operation an operation key names on a
   view, as the platform does: creates the operation class, hands it the view and the selected rows, tells the
   view's plug-ins before and after, and runs the operation's lifecycle in order. */
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;

public class FormOperationRunner {
    private static final String PRINTOP = "kd.bos.form.operate.printop.";

    /** Operation key -> {operation type, operation class}, as a form's metadata declares its operations. */
    private static final Map<String, String[]> OPERATIONS = new ConcurrentHashMap<>();

    static {
        // This stub keeps one fixed table of operation keys, shared by every form, so a key always
        // names the same operation class and type on any view; the platform instead takes each
        // form's operations, with their types, from that form's own metadata.
        register("print", "print", PRINTOP + "Print");
        register("printpreview", "printpreview", PRINTOP + "PrintPreview");
        register("printexportexcel", "printexportexcel", PRINTOP + "XlsPrint");
        register("printdirect", "printpreview", PRINTOP + "PrintDirect");
        register("printv2", "printpreview", PRINTOP + "PrintV2");
        register("printsetting", "printsetting", PRINTOP + "PrintSetting");
        register("listprintpreview", "printpreview", PRINTOP + "ListPrintPreview");
        register("scriptprint", "print", PRINTOP + "ScriptPrint");
        register("selecttplprint", "printpreview", PRINTOP + "SelectTplPrint");
        register("newentry", "newentry", NewEntry.class.getName());
        register("delete", "delete", Delete.class.getName());
        register("save", "save", Save.class.getName());
        register("submit", "submit", Submit.class.getName());
        register("donothing_save", "donothing", DefaultDynamicFormOperate.class.getName());
    }

    public static void register(String operateKey, String type, String className) {
        OPERATIONS.put(operateKey, new String[] {type, className});
    }

    public static OperationResult run(IFormView view, String operateKey, OperateOption option, Map<String, Object> parameter) {
        OperationResult result = new OperationResult();
        String[] declared = OPERATIONS.get(operateKey);
        if (declared == null) {
            result.setSuccess(false);
            result.setMessage("No operation " + operateKey + " on form " + view.getFormShowParameter().getFormId());
            return result;
        }
        FormOperate operate;
        try {
            operate = (FormOperate) Class.forName(declared[1]).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create operation " + declared[1], e);
        }
        ListSelectedRowCollection selected = selectedData(view);
        Map<String, Object> initParams = new HashMap<>();
        initParams.put("view", view);
        initParams.put("operateKey", operateKey);
        initParams.put("type", declared[0]);
        initParams.put("entityId", view.getEntityId());
        initParams.put("parameter", parameter);
        initParams.put("option", option);
        initParams.put("listSelectedData", selected);
        operate.initialize(initParams);

        if (operate.needSelectData() && view instanceof IListView && selected.isEmpty()) {
            view.showTipNotification("请选择要执行的数据。");
            result.setSuccess(false);
            return result;
        }
        FormViewPluginProxy proxy = view.getService(FormViewPluginProxy.class);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (IFormPlugin plugin : proxy.getPlugIns()) {
            plugin.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            result.setSuccess(false);
            result.setMessage(before.getCancelMessage());
            if (before.getCancelMessage() != null) {
                view.showErrorNotification(before.getCancelMessage());
            }
            return result;
        }
        if (operate.beforeInvokeOperation(result)) {
            OperationResult invoked = operate.invokeOperation();
            if (invoked != null) {
                result = invoked;
            }
            operate.afterInvokeOperation(result);
        } else {
            result.setSuccess(false);
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        for (IFormPlugin plugin : proxy.getPlugIns()) {
            plugin.afterDoOperation(after);
        }
        operate.afterOperationClose(result);
        return result;
    }

    /** The rows the operation works on: a list's selection, or the bill the page holds. */
    private static ListSelectedRowCollection selectedData(IFormView view) {
        if (view instanceof IListView) {
            return ((IListView) view).getSelectedRows();
        }
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        Object pk = view.getModel() == null || view.getModel().getDataEntity() == null ? null
                : view.getModel().getDataEntity().getPkValue();
        if (pk != null && !"".equals(pk) && !Long.valueOf(0L).equals(pk)) {
            rows.add(new ListSelectedRow(pk));
        }
        return rows;
    }
}
