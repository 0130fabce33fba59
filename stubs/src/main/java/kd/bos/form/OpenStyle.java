/* Stand-in for the platform's kd.bos.form.OpenStyle: how and where a form is shown. */
package kd.bos.form;

import java.util.Map;

public class OpenStyle {
    private ShowType showType = ShowType.MainNewTabPage;
    private Map<String, String> custParam;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public void setCustParam(Map<String, String> custParam) {
        this.custParam = custParam;
    }
}
