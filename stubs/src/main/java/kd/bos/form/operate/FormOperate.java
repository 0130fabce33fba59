/* Stand-in for the platform's kd.bos.form.operate.FormOperate: base of a form operation. The runner
   (FormOperationRunner) initializes it and runs its lifecycle; subclasses override the steps. */
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public abstract class FormOperate implements IConfirmCallBack {
    private IFormView view;
    private String operateKey;
    private String type;
    private String entityId;
    private Map<String, Object> parameter = new HashMap<>();
    private OperateOption option = OperateOption.create();
    private ListSelectedRowCollection listSelectedData = new ListSelectedRowCollection();

    /** Takes the view, keys, parameters, option and selected rows the runner hands over. */
    @SuppressWarnings("unchecked")
    public void initialize(Map<String, Object> initParams) {
        view = (IFormView) initParams.get("view");
        operateKey = (String) initParams.get("operateKey");
        type = (String) initParams.get("type");
        entityId = (String) initParams.get("entityId");
        if (initParams.get("parameter") != null) {
            parameter = (Map<String, Object>) initParams.get("parameter");
        }
        if (initParams.get("option") != null) {
            option = (OperateOption) initParams.get("option");
        }
        if (initParams.get("listSelectedData") != null) {
            listSelectedData = (ListSelectedRowCollection) initParams.get("listSelectedData");
        }
    }

    public IFormView getView() {
        return view;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return type;
    }

    public String getPageId() {
        return view.getPageId();
    }

    public String getEntityId() {
        return entityId;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public OperateOption getOption() {
        return option;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public ConfirmTypes getConfirmTypes() {
        return ConfirmTypes.Default;
    }

    public Log getOperateLog() {
        return LogFactory.getLog(getClass());
    }

    /** Whether the operation needs rows selected on a list. */
    public boolean needSelectData() {
        return true;
    }

    protected boolean beforeInvokeOperation(OperationResult opResult) {
        return true;
    }

    protected OperationResult invokeOperation() {
        return new OperationResult();
    }

    protected void afterInvokeOperation(OperationResult opResult) {
    }

    protected void afterOperationClose(OperationResult opResult) {
    }

    /** The operation was refused before it ran: its result fails. */
    protected void doFailCheckRight(OperationResult opResult) {
        opResult.setSuccess(false);
    }

    /** A confirm box this operation showed was answered: on Yes the operation runs again, marked as coming
     *  back from the box and carrying the box's option variables. */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        if (evt.getResult() != MessageBoxResult.Yes) {
            return;
        }
        Map<String, String> variables = ((ConfirmCallBackListener) evt.getSource()).getOperateOption();
        OperateOption again = OperateOption.create();
        if (variables != null) {
            for (Map.Entry<String, String> v : variables.entrySet()) {
                again.setVariableValue(v.getKey(), v.getValue());
            }
        }
        Map<String, Object> againParameter = new HashMap<>(parameter);
        againParameter.put("sourceName", "MessageCallBackType");
        FormOperationRunner.run(view, operateKey, again, againParameter);
    }
}
