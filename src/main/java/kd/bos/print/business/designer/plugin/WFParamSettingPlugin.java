/*
 * Runs a dialog for workflow print options. On open it copies five optional custom parameters into
 * matching form fields. OK reads the fields back and returns them to the parent under the same
 * parameter names before closing. Cancel closes the dialog without returning anything.
 */
package kd.bos.print.business.designer.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 工作流打印参数设置
 */
public class WFParamSettingPlugin extends AbstractFormPlugin {
    protected static final String BTN_CANCEL = "btncancel";
    protected static final String BTN_OK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(new String[]{BTN_CANCEL, BTN_OK});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Each parameter is copied only when present, so absent ones leave the form's default
        // value in place.
        Map param = this.getView().getFormShowParameter().getCustomParams();
        if (param != null) {
            Object approveLineType = param.get("approveLineType");
            if (approveLineType != null) {
                this.getModel().setValue("approvelinetype", approveLineType);
            }
            Object approveLineSort = param.get("approveLineSort");
            if (approveLineSort != null) {
                this.getModel().setValue("approvelinesort", approveLineSort);
            }
            Object includeUserNode = param.get("includeUserNode");
            if (includeUserNode != null) {
                this.getModel().setValue("includeusernode", includeUserNode);
            }
            Object includeImg = param.get("includeImg");
            if (includeImg != null) {
                this.getModel().setValue("includeimg", includeImg);
            }
            Object includeCall = param.get("includeCall");
            if (includeCall != null) {
                this.getModel().setValue("includecall", includeCall);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        Control c = (Control) evt.getSource();
        // The key is lower-cased before it is compared with the lower-case button constants.
        String key = c.getKey().toLowerCase();
        switch (key) {
            case BTN_CANCEL:
                this.getView().close();
                break;
            case BTN_OK:
                this.botOk();
                break;
        }
    }

    private void botOk() {
        // The result keys are the same names as the open parameters, so the parent can pass this
        // map back in to reopen the dialog with the same values.
        Map result = new HashMap();

        try {
            String approveLineType = (String) this.getModel().getValue("approvelinetype");
            String approveLineSort = (String) this.getModel().getValue("approvelinesort");
            // The boolean casts unbox the field values; a null value throws here, and the catch
            // below shows the message and keeps the dialog open without returning data.
            boolean includeUserNode = (boolean) this.getModel().getValue("includeusernode");
            boolean includeImg = (boolean) this.getModel().getValue("includeimg");
            boolean includeCall = (boolean) this.getModel().getValue("includecall");

            result.put("approveLineType", approveLineType);
            result.put("approveLineSort", approveLineSort);
            result.put("includeUserNode", includeUserNode);
            result.put("includeImg", includeImg);
            result.put("includeCall", includeCall);
        } catch (Exception e) {
            this.getView().showTipNotification(e.getMessage());
            return;
        }

        // Data is returned only after all five values were read without error, and the dialog then
        // closes.
        this.getView().returnDataToParent(result);
        this.getView().close();
    }
}
