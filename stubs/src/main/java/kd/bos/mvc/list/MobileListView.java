/* Stand-in for the platform's mobile list page (see ListView). */
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.list.IMobileListView;
import kd.bos.list.MobileListShowParameter;

public class MobileListView extends ListView implements IMobileListView {
    public MobileListView(MobileListShowParameter showParameter, IDataModel model) {
        super(showParameter, model);
    }
}
