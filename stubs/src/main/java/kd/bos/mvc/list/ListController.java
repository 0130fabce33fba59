/* Stand-in for the platform's kd.bos.mvc.list.ListController: counts the bills the list shows. */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.IFormController;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ListController implements IFormController {
    private final ListView view;

    public ListController(ListView view) {
        this.view = view;
    }

    /** The number of bills that pass the list's filters and the focused tree node's filters. */
    public int queryBillDataCount() {
        List<QFilter> filters = new ArrayList<>(view.getTreeFilters());
        ListFilterParameter listFilter = ((ListShowParameter) view.getFormShowParameter()).getListFilterParameter();
        if (listFilter != null && listFilter.getQFilters() != null) {
            filters.addAll(listFilter.getQFilters());
        }
        String pk = view.getModel().getDataEntityType().getPrimaryKey().getName();
        return QueryServiceHelper.query(view.getEntityTypeId(), pk, filters.toArray(new QFilter[0])).size();
    }
}
