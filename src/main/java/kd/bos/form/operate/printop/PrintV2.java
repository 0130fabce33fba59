/*
 * Produces a PDF for the current data through the BOS service "BosPrintBusinessService" method
 * "createPdfUrl", then opens the returned URL. The form id depends on the view type: a mobile view
 * uses the entity type id, a list uses the bill form id, and anything else uses the view's form
 * id. Pks come from the selected list rows or from the current entity. An empty pk list fails the
 * operation with a "no data" message instead of calling the service.
 */
package kd.bos.form.operate.printop;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.form.IMobileView;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.list.IListView;
import kd.bos.list.IMobileListView;
import kd.bos.login.service.DispatchServiceHelper;
import kd.bos.mvc.list.ListView;
import kd.bos.report.IReportView;

public class PrintV2 extends DefaultDynamicFormOperate {
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    @Override
    protected OperationResult invokeOperation() {
        return createPdf();
    }

    private OperationResult createPdf() {

        OperationResult opResult = new OperationResult();

        List<Object> pkIds = getPKIds();

        // Failure is reported both in the result message and as an error notification, and the
        // service is not called.
        if (pkIds.isEmpty()) {
            opResult.setSuccess(false);
            opResult.setMessage(ResManager.loadKDString("没有数据需要打印.", "AbstractPrint_8", "bos-noteprint"));
            this.getView().showErrorNotification(ResManager.loadKDString("没有数据需要打印.", "AbstractPrint_8", "bos-noteprint"));
            return opResult;
        }

        // The service result is cast to String and opened as given.
        String pdfUrl = (String) DispatchServiceHelper.invokeBOSServiceByAppId("bos", "BosPrintBusinessService", "createPdfUrl",
                new Object[]{this.getFormId(), pkIds});
        this.getView().openUrl(pdfUrl);

        return opResult;
    }


    private String getFormId() {
        String id = this.getView().getFormShowParameter().getFormId();
        if (this.getView() instanceof IMobileView) {
            MobileBillShowParameter mo = (MobileBillShowParameter) this.getView().getFormShowParameter();
            id = mo.getFormConfig().getEntityTypeId();
        } else if (this.getView() instanceof IListView) {
            id = ((ListView) this.getView()).getBillFormId();
        }
        return id;
    }

    /**
     * Mobile list views and report views never contribute pks, so they always end in the "no data"
     * failure.
     */
    private List<Object> getPKIds() {
        List<Object> pkids = new ArrayList<>();
        if (this.getView() instanceof IMobileView) {
            if (!(this.getView() instanceof IMobileListView)) {
                Object pkValue = this.getView().getModel().getDataEntity().getPkValue();
                PKFieldProp pkProp = (PKFieldProp) this.getView().getModel().getDataEntityType().getPrimaryKey();
                // A pk is added only when the primary key comparator's compareValue returns false
                // for it.
                if (!pkProp.getValueComparator().compareValue(pkValue)) {
                    pkids.add(pkValue);
                }
            }
        } else if (this.getView() instanceof IListView) {
            // 列表打印支持多选
            ListSelectedRowCollection listSelectedRowCollection = ((IListView) this.getView()).getSelectedRows();
            if (!listSelectedRowCollection.isEmpty()) {
                for (ListSelectedRow listSelectedRowValue : listSelectedRowCollection) {
                    Object pkv = listSelectedRowValue.getPrimaryKeyValue();
                    // Duplicate pks across selected rows are dropped, keeping the first-seen
                    // selection order. For example, rows with pks 7, 7, 3 give [7, 3].
                    if (!pkids.contains(pkv)) {
                        pkids.add(pkv);
                    }
                }
            }
        } else if (!(this.getView() instanceof IReportView)) {
            // Plain form views add the entity pk only when it is non-null and the comparator check
            // passes.
            Object pkValue = this.getView().getModel().getDataEntity().getPkValue();
            if (pkValue != null) {
                PKFieldProp pkProp = (PKFieldProp) this.getView().getModel().getDataEntityType().getPrimaryKey();
                if (!pkProp.getValueComparator().compareValue(pkValue)) {
                    pkids.add(pkValue);
                }
            }
        }
        return pkids;
    }
}
