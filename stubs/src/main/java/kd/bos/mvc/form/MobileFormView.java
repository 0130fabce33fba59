/* Stand-in for the platform's mobile form page (see FormView). */
package kd.bos.mvc.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IMobileView;
import kd.bos.form.MobileFormShowParameter;

public class MobileFormView extends FormView implements IMobileView {
    public MobileFormView(MobileFormShowParameter showParameter, IDataModel model) {
        super(showParameter, model);
    }
}
