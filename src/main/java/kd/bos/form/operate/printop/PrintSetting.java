/*
 * Opens the print-settings form appropriate to the current view. Mobile views get the non-modal
 * "bos_mobileprintsetting" form with a form id and entity id. On a mobile list, both ids come from
 * the "billlistap" control, and the operation returns without showing anything if that control is
 * absent. Other views get the modal "bos_printsetting" form. Its "formtype" is the simple name of
 * IListView, IReportView or IFormView, and list views substitute their bill form id for the form
 * id.
 */
package kd.bos.form.operate.printop;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.IMobileListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.report.IReportView;

/**
 * 打印设置<br>
 * 首先判断操作打印设置来源于移动端还是PC端，不同设置，界面跳转不一样。<br>
 */

public class PrintSetting extends FormOperate {
    private static Log log = LogFactory.getLog(PrintSetting.class);

    @Override
    public boolean needSelectData() {
        return false;
    }

    @Override
    protected OperationResult invokeOperation() {
        OperationResult result = new OperationResult();
        String formId = this.getView().getFormShowParameter().getFormId();
        // Mobile views are checked first, so a mobile list never reaches the PC list branch.
        if (this.getView() instanceof IMobileView) {
            if (this.getView() instanceof IMobileListView) {
                BillList billList = (BillList) this.getView().getControl("billlistap");
                if (billList == null) {
                    return result;
                }
                final String entityId = billList.getEntityId();
                formId = billList.getBillFormId();
                this.showMobilePrintSetting(formId, entityId);
            } else {
                // A mobile bill takes its entity id from the form config's entity type id.
                MobileBillShowParameter mo = (MobileBillShowParameter) this.getView().getFormShowParameter();
                final String entityId = mo.getFormConfig().getEntityTypeId();
                this.showMobilePrintSetting(formId, entityId);
            }
        } else {
            // For example, a PC list sends formtype "IListView" and the bill form id of its
            // ListShowParameter.
            Object type = "";
            if (this.getView() instanceof IListView) {
                ListShowParameter listParam = (ListShowParameter) this.getView().getFormShowParameter();
                formId = listParam.getBillFormId();
                type = IListView.class.getSimpleName();
            } else if (this.getView() instanceof IReportView) {
                type = IReportView.class.getSimpleName();
            } else {
                type = IFormView.class.getSimpleName();
            }
            this.showPrintSetting(formId, type);
        }
        return result;
    }

    private void showPrintSetting(String formId, Object type) {
        FormShowParameter param = new FormShowParameter();
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setFormId("bos_printsetting");
        param.setCustomParam("formid", formId);
        param.setCustomParam("formtype", type);
        // The whole operation parameter map is forwarded for the settings form to read.
        param.setCustomParam("PrintSettingOpParam", this.getParameter());
        this.getView().showForm(param);
    }

    private void showMobilePrintSetting(String formId, String entityId) {
        MobileFormShowParameter param = new MobileFormShowParameter();
        param.getOpenStyle().setShowType(ShowType.NonModal);
        param.setFormId("bos_mobileprintsetting");
        param.setCustomParam("formid", formId);
        param.setCustomParam("entityid", entityId);
        this.getView().showForm(param);
    }
}
