/* Stand-in for the platform's kd.bos.schedule.form.JobFormInfo: the page that started a background task, and the
   parameters of the progress form. */
package kd.bos.schedule.form;

import java.util.HashMap;
import java.util.Map;

public class JobFormInfo {
    private String parentPageId;
    private Map<String, Object> params = new HashMap<>();

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
