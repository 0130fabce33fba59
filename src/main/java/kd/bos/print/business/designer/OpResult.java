/*
 * Collects the outcome of a designer operation: success starts true, messages accumulate in order,
 * and containWf flags a data source that has workflow fields. Adding a message leaves success
 * unchanged, so callers set both.
 */
package kd.bos.print.business.designer;

import java.util.ArrayList;
import java.util.List;

/**
 * 设计器操作结果：是否成功、错误信息，以及数据源是否含工作流字段。
 */
public class OpResult {

    /**
     * Defaults to true, so an operation counts as successful until setSuccess(false) is called.
     */
    private boolean success = true;

    private boolean containWf;

    private List<String> errMsg = new ArrayList<>(2);

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isContainWf() {
        return containWf;
    }

    public void setContainWf(boolean containWf) {
        this.containWf = containWf;
    }

    public List<String> getErrMsg() {
        return errMsg;
    }

    public void addErrMsg(String msg) {
        errMsg.add(msg);
    }
}
