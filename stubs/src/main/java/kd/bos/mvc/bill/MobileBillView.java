/* Stand-in for the platform's mobile bill page (see FormView). */
package kd.bos.mvc.bill;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IMobileView;

public class MobileBillView extends BillView implements IMobileView {
    public MobileBillView(MobileBillShowParameter showParameter, IDataModel model) {
        super(showParameter, model);
    }
}
