/* Stand-in for the platform's kd.bos.service.upgrade.UpgradeResult: outcome of a data upgrade. */
package kd.bos.service.upgrade;

public class UpgradeResult {

    private boolean success = true;
    private String el;
    private String errorInfo;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setEl(String el) {
        this.el = el;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
