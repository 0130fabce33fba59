/*
 * Sends the selected records straight to a printer instead of previewing them.
 * beforeInvokeOperation marks the print type as Print, and invokeOperation prints only when no
 * template-selection form is to be shown. Print jobs are split into new-style and old-style
 * groups. New-style jobs become PrintTask entries that are rendered to PDF through the print
 * business service, and each resulting attachment is queued as a printer job. Old-style jobs are
 * then queued together under the form's name. For the whole run the request language is switched
 * to the configured print language and restored in the finally block.
 */
package kd.bos.form.operate.printop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mservice.print.BosPrintBusinessService;
import kd.bos.print.PrintJob;
import kd.bos.print.api.PrintParam;
import kd.bos.print.api.PrintTask;
import kd.bos.report.IReportView;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.print.NotePrintService;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;

public class Print extends AbstractPrint {

	private static final Log log = LogFactory.getLog(Print.class);

	private static final String BOS_FORM_BUSINESS = "bos-form-business";

	@Override
	protected boolean beforeInvokeOperation(OperationResult opResult) {
		// Set before calling super, so the type is already in place when the base class's checks
		// run.
		this.printTypes = PrintTypes.Print;
		return super.beforeInvokeOperation(opResult);
	}

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		// When showSelectPrintForm is true, nothing is printed here and an empty result is
		// returned.
		if (!this.showSelectPrintForm) {
			result = this.doPrint();
		}
		return result;
	}

	/***
	 * 打印新版与旧版两种打印任务
	 */
	private OperationResult doPrint() {
		OperationResult result = new OperationResult();
		// The current language is captured before any switch, so the finally block can restore it
		// even on an early return or an exception.
		Lang curLang = RequestContext.get().getLang();
		String printLangStr = (String) getPrintSetting().get("printlang");
		if (StringUtils.isNotBlank(printLangStr)) {
			// A blank printlang setting leaves the request language untouched.
			RequestContext.get().setLang(Lang.from(printLangStr));
		}
		try {
			// 是否可以打印。若为true，打印成功；若为false打印失败
			boolean printResult = true;

			String message = "";

			// 报表不支持打印
			if (this.getView() instanceof IReportView) {
				message = ResManager.loadKDString("报表暂未提供打印功能.", "Print_0",
						"bos-noteprint");

				this.getView().showTipNotification(message);
				result.setSuccess(false);
				result.setMessage(message);
				return result;
			}

			String entityTypeId = getEntityTypeId();
			// 根据标识查询表单Id
			String id = MetadataDao.getIdByNumber(entityTypeId, MetaCategory.Form);

			FormMetadata formMeta = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);

			LocaleString name = formMeta.getName();

			// 获取打印任务
			List<PrintJob> printJobs = getPrintJobs();

			// 分离新版和旧版的打印任务
			Map<String, List<PrintJob>> classifyPrintJob = classifyPrintJob(printJobs);

			// 如果没有打印任务类参数 PrintJob,那么则报错
			if (printJobs == null || printJobs.isEmpty()) {
				// Unlike the report case, this failure sets a message but shows no notification.
				result.setSuccess(false);
				message = ResManager.loadKDString("没有需要打印的数据。", "Print_2", "bos-noteprint");
				result.setMessage(message);
				return result;
			}

			// 新版打印 printJob
			List<PrintJob> newPrintJobs = classifyPrintJob.get("newPrintJobs");
			NotePrintService printSvr = new NotePrintService();
			if (newPrintJobs != null && newPrintJobs.size() > 0) {

				// Each new-style job maps one-to-one to a billForm PrintTask carrying its bill
				// ids, form id, page id and template id as a string.
				List<PrintTask> taskList = new ArrayList<>(10);
				for (PrintJob job : newPrintJobs) {
					PrintTask task = new PrintTask();
					task.setPkIds(job.getBillIds());
					task.setFormId(job.getFormId());
					task.setPageId(job.getPageId());
					task.setTplId(String.valueOf(job.getTemplateId()));
					task.setPrintType("billForm");
					taskList.add(task);
				}

				// The task language prefers printlang; otherwise it is the language captured on
				// entry, as text.
				String lang = curLang.toString();
				if (StringUtils.isNotBlank(printLangStr)) {
					lang = printLangStr;
				}
				PrintParam printParam = new PrintParam();
				// The whole request takes its page id from the first task; the list is non-empty
				// here because newPrintJobs was checked above.
				printParam.setPageId(taskList.get(0).getPageId());
				printParam.setPrintLang(lang);
				printParam.setExpType("pdf");
				printParam.setTaskList(taskList);
				printParam.setBillFormId(getFormId());

				BosPrintBusinessService service = (BosPrintBusinessService) ServiceFactory.getService(BosPrintBusinessService.class);
				String taskId = service.doPrint(null, printParam);

				// get pdf result
				PrtTaskResult taskResult = PrtTaskResultServiceHelper.getPrtResult(taskId);
				List<PrtTaskResult.Attach> attachList = taskResult.getAttach();

				for (PrtTaskResult.Attach attach : attachList) {
					printResult = printSvr.createPrintJob(attach.getAttachId(), attach.getAttachId(),
							attach.getFilePath(), new LocaleString(attach.getFileName()), getDefaultPrinter());
					// The first failed attachment stops the loop and also skips the old-style jobs
					// below.
					if (!printResult) {
						break;
					}
				}
			}

			if (printResult) {
				// 老版打印
				List<PrintJob> oldPrintJobs = classifyPrintJob.get("oldPrintJobs");
				if (oldPrintJobs != null && oldPrintJobs.size() > 0) {
					// Old-style jobs are sent in a single call, and only here is the result's
					// success flag taken from the outcome.
					printResult = printSvr.createPrintJob(name, oldPrintJobs);
					result.setSuccess(printResult);
				}
			}

			if (printResult) {
				message = ResManager.loadKDString("打印任务已发送打印机，请前往打印机进行打印", "Print_3", "bos-noteprint");
				getView().showSuccessNotification(message);
			} else {
				getView().showErrorNotification(message);
			}

		} catch (Exception e) {
			result.setSuccess(false);
			// A business exception becomes a tip with success false; any other exception is
			// rethrown after the language is restored.
			if (e instanceof KDBizException) {
				getView().showTipNotification(e.getMessage());
			} else {
				throw e;
			}
		} finally {
			RequestContext.get().setLang(curLang);
		}
		return result;
	}

}
