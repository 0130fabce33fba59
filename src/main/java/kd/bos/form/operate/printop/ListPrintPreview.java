/*
 * Handles the list print-preview operation. It accepts only list or report views and counts the
 * rows available to print. If there are any, it asks the view for its grid info and then opens the
 * paper-setting form as a modal dialog. With no rows, or on any other view, it shows a tip and
 * returns an empty OperationResult. The paper-setting form receives the target form id, the
 * calling page id and three hide flags read from the operation options.
 */
package kd.bos.form.operate.printop;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.export.IExportExcelOperate;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.list.IListView;
import kd.bos.mvc.form.IFormController;
import kd.bos.mvc.list.ListController;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.IReportView;

public class ListPrintPreview extends DefaultDynamicFormOperate {

	/**
	 * 是否需要选择数据
	 */
	public boolean needSelectData() {
		// Returning false lets the operation run with no rows selected, because it prints the
		// whole list or report.
		return false;
	}

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();

		// Views that are neither lists nor reports only get a tip, and the returned result is left
		// unchanged.
		if (!(this.getView() instanceof IListView) && !(this.getView() instanceof IReportView)) {
			this.getView().showTipNotification(
					ResManager.loadKDString("列表打印操作只能用于列表或者报表的打印", "ListPrintPreview_1", "bos-noteprint"));
		} else {
			// count stays 0 when neither branch below applies, which leads to the no-data tip.
			int count = 0;
			if (this.getView() instanceof IListView) {
				ListController listController = (ListController) this.getView().getService(IFormController.class);
				count = listController.queryBillDataCount();
			}
			// A view that implements IExportExcelOperate is treated as a ReportView, and its count
			// is taken from the report model's row count.
			if (this.getView() instanceof IExportExcelOperate) {
				ReportView rptView = (ReportView)this.getView();
				count = rptView.getReportList().getReportModel().getRowCount();
			}
			if (count > 0) {
				IFormView view = this.getView();
				// Grid info is requested before the paper-setting form opens, and only when there
				// is something to print.
				if (view instanceof IReportView) {
					((IReportView) view).requestGridInfo();
				} else if (view instanceof IListView) {
					((IListView) view).requestGridInfo();
				}
						
				this.showListPaperSetting();
			} else {
				this.getView().showTipNotification(
						ResManager.loadKDString("没有需要打印的数据.", "ListPrintPreview_0", "bos-noteprint"));
			}
		}
		return result;
	}

	/**
	 * 参数设置
	 */
	private void showListPaperSetting() {
		String formId = this.getView().getFormShowParameter().getFormId();
		// For lists, the bill's form id replaces the list page's own form id, so the paper
		// settings target the bill being listed.
		if (this.getView() instanceof IListView) {
			formId = ((ListView) this.getView()).getBillFormId();
		}
		// Each hide flag is passed on as a string, and an unset option defaults to "false".
		String hidePrintUser = this.getOption().getVariableValue("hidePrintUser", "false");
		String hidePrintTime = this.getOption().getVariableValue("hidePrintTime", "false");
		String hidePrintPageNum = this.getOption().getVariableValue("hidePrintPageNum", "false");

		FormShowParameter param = new FormShowParameter();
		param.getOpenStyle().setShowType(ShowType.Modal);
		param.setFormId("bos_papersetting");

		param.setCustomParam("formid", formId);
		param.setCustomParam("parentpageid", this.getView().getPageId());
		param.setCustomParam("type", "printpreview");
		param.setCustomParam("hidePrintUser", hidePrintUser);
		param.setCustomParam("hidePrintTime", hidePrintTime);
		param.setCustomParam("hidePrintPageNum", hidePrintPageNum);

		this.getView().showForm(param);
	}
	 
}
