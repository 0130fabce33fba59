/* Stand-in for the platform's kd.bos.mvc.bill.BillView: a page showing one bill (see FormView). */
package kd.bos.mvc.bill;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView implements IBillView {
    public BillView(BillShowParameter showParameter, IDataModel model) {
        super(showParameter, model);
    }
}
