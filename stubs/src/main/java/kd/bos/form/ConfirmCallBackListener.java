/* Stand-in for the platform's kd.bos.form.ConfirmCallBackListener: who is told how a confirm box closed. */
package kd.bos.form;

import java.util.Map;

public class ConfirmCallBackListener {
    private final String callBackId;
    private final IConfirmCallBack plugin;
    private Map<String, String> operateOption;

    public ConfirmCallBackListener(String callBackId, IConfirmCallBack plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public IConfirmCallBack getPlugin() {
        return plugin;
    }

    public Map<String, String> getOperateOption() {
        return operateOption;
    }

    public void setOperateOption(Map<String, String> operateOption) {
        this.operateOption = operateOption;
    }
}
