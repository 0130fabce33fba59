/* Stand-in for the platform's kd.bos.form.field.BasedataEdit: a base-data field whose picker (F7) lists another entity. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IMobileView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;

public class BasedataEdit extends Control {
    private final String baseEntityId;
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public BasedataEdit(String key, String baseEntityId) {
        super(key);
        this.baseEntityId = baseEntityId;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    /** The user opens the picker: a list of the base-data entity, shown unless a listener cancels. */
    public void click() {
        ListShowParameter param = getView() instanceof IMobileView ? new MobileListShowParameter() : new ListShowParameter();
        param.setBillFormId(baseEntityId);
        param.setFormId(getView() instanceof IMobileView ? "bos_moblist" : "bos_listf7");
        param.getOpenStyle().setShowType(ShowType.Modal);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, param);
        for (BeforeF7SelectListener listener : new ArrayList<>(beforeF7SelectListeners)) {
            listener.beforeF7Select(evt);
        }
        if (!evt.isCancel()) {
            getView().showForm(param);
        }
    }
}
