/* Stand-in for the platform's kd.bos.mvc.list.ListView: a page listing the bills of a bill form in its grid
   "billlistap" (see FormView). */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListModel;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.IFormController;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    /** How many times the grid's column info was asked for. */
    public int gridInfoRequests;

    private final ListModel listModel;
    private List<QFilter> treeFilters = new ArrayList<>();

    public ListView(ListShowParameter showParameter, IDataModel model) {
        super(showParameter, model);
        this.listModel = new ListModel(model.getDataEntityType());
        addControl(new BillList("billlistap", showParameter.getBillFormId(), model.getDataEntityType().getName()));
        putService(IFormController.class, new ListController(this));
    }

    /** A list plug-in hears the item clicks of the list's toolbar "toolbarap" without registering for them. */
    @Override
    public void addPlugin(IFormPlugin plugin) {
        super.addPlugin(plugin);
        Toolbar toolbar = getControl("toolbarap");
        if (toolbar != null && plugin instanceof AbstractListPlugin) {
            toolbar.addItemClickListener((AbstractListPlugin) plugin);
        }
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    public String getEntityTypeId() {
        return listModel.getDataEntityType().getName();
    }

    public IListModel getListModel() {
        return listModel;
    }

    /** The filters of the focused tree node. */
    public List<QFilter> getTreeFilters() {
        return treeFilters;
    }

    public void setTreeFilters(List<QFilter> treeFilters) {
        this.treeFilters = treeFilters;
    }

    /** The list opens a bill (a new one when pkId is null): list plug-ins hear beforeShowBill, then it is shown. */
    public void showBill(Object pkId) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId(getBillFormId());
        param.setPkId(pkId);
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(this, param);
        for (IFormPlugin plugin : getService(FormViewPluginProxy.class).getPlugIns()) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).beforeShowBill(e);
            }
        }
        showForm(param);
    }

    /** The user clicks the link of a row: list plug-ins hear billListHyperLinkClick, then the bill opens unless cancelled. */
    public void hyperLinkClick(ListSelectedRow row) {
        BillList billList = getControl("billlistap");
        billList.setSelectedRows(new ListSelectedRowCollection(Collections.singletonList(row)));
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(billList, row));
        for (IFormPlugin plugin : getService(FormViewPluginProxy.class).getPlugIns()) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).billListHyperLinkClick(args);
            }
        }
        if (!args.isCancel()) {
            showBill(row.getPrimaryKeyValue());
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        BillList billList = getControl("billlistap");
        return billList.getSelectedRows();
    }

    @Override
    public void requestGridInfo() {
        gridInfoRequests++;
    }
}
