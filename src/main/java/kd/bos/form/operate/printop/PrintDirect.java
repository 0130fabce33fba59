/*
 * Opens a print preview of the current record in a browser page. beforeInvokeOperation marks the
 * type as Preview and skips the base class checks for views that are not list, report, mobile or
 * bill views. When records are selected, print() builds a PDF URL from the print jobs. It wraps
 * that URL with the form id, the first selected primary key and the bill type id into a browser
 * URL and opens it. With nothing selected it only warns when no default template is set.
 */
package kd.bos.form.operate.printop;

import com.kingdee.bos.ctrl.reportone.r1.print.data.IPrintDataProvider;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IMobileView;
import kd.bos.form.plugin.print.OldPrintOperationHelper;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.report.IReportView;
import kd.bos.servicehelper.PrintServiceHelper;
import kd.bos.servicehelper.print.DPCBrowserHelper;
import kd.bos.servicehelper.print.DPCBrowserParam;

/**
 * 打印预览跳转
 */

public class PrintDirect extends AbstractPrint {

	private static final Log log = LogFactory.getLog(PrintPreview.class);

	@Override
	protected boolean beforeInvokeOperation(OperationResult opResult) {
		this.printTypes = PrintTypes.Preview;
		// Plain dynamic forms return true directly and bypass the checks in the base class.
		if (this.isDynamicForm()) {
			return true;
		} else {
			return super.beforeInvokeOperation(opResult);
		}
	}

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		// Same gate as direct printing: nothing happens here when showSelectPrintForm is true.
		if (!showSelectPrintForm) {
			result = print();
		}
		return result;
	}

	private OperationResult print() {
		OperationResult result = new OperationResult();
		try {
			if (this.getPKIds() != null && !this.getPKIds().isEmpty()) {
				// 预览
				Object billTypeId = "";
				MainEntityType mType = this.getView().getModel().getDataEntityType();
				if (mType instanceof BillEntityType) {
					BillEntityType billEntityType = (BillEntityType) this.getView().getModel().getDataEntityType();
					String billTypeFieldKey = billEntityType.getBillType();
					if (StringUtils.isNotBlank(billTypeFieldKey)) {
		                DynamicObject billTypeObj = (DynamicObject) this.getView().getModel().getValue(billTypeFieldKey);
		            	// The bill type field holds a referenced object, and its primary key is
		            	// the value placed in the URL.
		            	billTypeId = billTypeObj.getPkValue();
		            }
				}

				String url = PrintServiceHelper.createPdfUrl(this.getPrintJobs());
				// Only the first selected primary key is passed, while the PDF URL is built from
				// all print jobs.
				DPCBrowserParam param = new DPCBrowserParam(url, getFormId(),
						this.getPKIds().get(0).toString(), billTypeId.toString());
				String newUrl = DPCBrowserHelper.buildUrl(param);
				this.getView().openUrl(newUrl);
			} else {
				// With no selected records, a tip appears only when the default template id is
				// blank; otherwise the call ends with an empty result.
				if (!StringUtils.isNotBlank(this.getDefaultTemplateId().toString())) {
					this.getView().showTipNotification(
							ResManager.loadKDString("没有设置打印模板，请在【打印】->【设置】中进行设置。", "PrintDirect_0", "bos-noteprint"));
				}
			}
		} catch (Exception e) {
			result.setSuccess(false);
			log.error("打印预览报错: ", e);
			// Errors other than KDException are rethrown as a KDException with a generic
			// preview-failed message and the original exception's cause. A KDException only
			// produces a tip with its message.
			if (!(e instanceof KDException)) {
				throw new KDException(e.getCause(), BosErrorCode.bOS,
						new Object[] { ResManager.loadKDString("打印预览失败", "PrintDirect_1", "bos-noteprint") });
			} else {
				this.getView().showTipNotification(ResManager.loadKDString(e.getMessage(),
						"ManagePrintInfoListEdit_18", "bos-noteprint"));
			}
		}
		return result;
	}

	// 旧打印中创建数据源的方法
	public IPrintDataProvider createDataProvider(String type, String pageId, MainEntityType entityType,
			PrintMetadata printMeta) {
		// Building old-style print data is handed entirely to OldPrintOperationHelper.
		return OldPrintOperationHelper.createDataProvider(type, pageId, entityType, printMeta);
	}

	/**
	 * 判断是否为动态表单
	 */
	private boolean isDynamicForm() {
		// A view counts as a dynamic form only when it is none of the four view types checked
		// below.
		boolean isDynamicForm = false;
		if (getView() instanceof IListView) {
			isDynamicForm = false;
		} else if (getView() instanceof IReportView) {
			isDynamicForm = false;
		} else if (getView() instanceof IMobileView) {
			isDynamicForm = false;
		} else if (getView() instanceof IBillView) {
			isDynamicForm = false;
		} else {
			isDynamicForm = true;
		}
		return isDynamicForm;
	}
}
