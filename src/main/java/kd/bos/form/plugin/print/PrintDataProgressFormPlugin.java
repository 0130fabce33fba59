package kd.bos.form.plugin.print;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.PrintJob;
import kd.bos.print.api.facade.IPrintServiceFacade;
import kd.bos.print.api.facade.PrtFacadeFactory;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;

/**
 * 打印进度界面(bos_printing)插件：the print preview of a list, a report or a large bill hands its print over in
 * "printParam"; it runs as a background task under one print task id, and when the task has ended its result is
 * shown on the page that started it. Reopened with "print_taskid" (PrintTaskClick) it follows that task instead.
 */
@SuppressWarnings("unchecked")
public class PrintDataProgressFormPlugin extends AbstractFormPlugin {
	private static final String BOS_NOTEPRINT = "bos-noteprint";
	private static final Log log = LogFactory.getLog(PrintDataProgressFormPlugin.class);

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// A non-blank print_taskid means this form was reopened to follow an existing task, so no
		// new print is started.
		String taskId = (String) this.getView().getFormShowParameter().getCustomParam("print_taskid");
		if (StringUtils.isBlank(taskId)) {
			taskId = this.startPrintTask();
		}
		// The result is shown only once the task has ended. A task that is still running, or a
		// null lookup, leaves the form open with nothing shown.
		TaskInfo taskInfo = TaskClientProxy.getTask(taskId);
		if (taskInfo != null && taskInfo.isTaskEnd()) {
			this.showResult(taskInfo);
		}
	}

	/**
	 * Starts the print as a background task; the task's JobFormInfo names the starting page and keeps this form's
	 * parameters, so PrintTaskClick can show the result or reopen this form.
	 */
	private String startPrintTask() {
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		Map<String, Object> printParam = (Map<String, Object>) showParameter.getCustomParam("printParam");
		// This one generated id is both the task id and the key under which the print result is
		// read back in showResult.
		String printTaskId = String.valueOf(DB.genLongId("t_svc_printresult"));
		JobFormInfo jobFormInfo = new JobFormInfo();
		// printParam and its pageid must be present; a missing printParam fails here with a
		// NullPointerException before any task starts.
		jobFormInfo.setParentPageId((String) printParam.get("pageid"));
		// A shallow copy of the custom params, so later puts on the show parameter do not reach
		// the task's form info.
		jobFormInfo.setParams(new HashMap<>(showParameter.getCustomParams()));
		TaskInfo taskInfo = new TaskInfo();
		taskInfo.setId(printTaskId);
		taskInfo.setJobFormInfo(jobFormInfo);
		TaskClientProxy.startTask(taskInfo, () -> print(printTaskId, printParam));
		return printTaskId;
	}

	/**
	 * The task's job: new-template jobs through the new engine, old-template jobs through the old one, both under
	 * the one task id, then the print counts. Its answer is the task data {"success","taskId"} or
	 * {"success":"false","error"}.
	 */
	private static String print(String printTaskId, Map<String, Object> printParam) {
		Map<String, Object> data = new HashMap<>(2);
		try {
			String pageId = (String) printParam.get("pageid");
			String formId = (String) printParam.get("formid");
			String printType = (String) printParam.get("printdataprovidertype");
			String pkIdsStr = (String) printParam.get("pkids");
			// Blank pkids give an empty list, never null.
			List<Object> pkIds = StringUtils.isBlank(pkIdsStr) ? new ArrayList<>(0)
					: SerializationUtils.fromJsonStringToList(pkIdsStr, Object.class);
			// Either job list is null when its key is absent or blank, and the print helpers
			// receive it as such.
			List<PrintJob> newPrintJobs = getPrintJobs(printParam, "newPrintJobs");
			List<PrintJob> oldPrintJobs = getPrintJobs(printParam, "oldPrintJobs");
			PrintOperationHelper.printNewTpl(new PrintOperationHelper.PrintOperateParam(pageId, formId, printTaskId, printType,
					(String) printParam.get("newDefaultTplId"), (String) printParam.get("lang"), pkIds, newPrintJobs,
					(Map<String, Object>) printParam.get("extParam")));
			// The old-template print runs only if the new-template print did not throw; both
			// report under the same printTaskId.
			OldPrintOperationHelper.printOldTpl(new PrintOperationHelper.PrintOperateParam(pageId, formId, printTaskId, printType,
					(String) printParam.get("oldDefaultTplId"), pkIds, oldPrintJobs));
			// printing empties the jobs' bill ids, so the counts are taken from the jobs as handed over
			PrintOperationHelper.recordPrintField((String) printParam.get("entityTypeId"), getPrintJobs(printParam, "newPrintJobs"),
					getPrintJobs(printParam, "oldPrintJobs"));
			data.put("success", Boolean.TRUE.toString());
			data.put("taskId", printTaskId);
		} catch (Exception e) {
			log.error("打印预览报错: ", e);
			data.put("success", Boolean.FALSE.toString());
			data.put("error", e.getMessage());
		}
		return SerializationUtils.toJsonString(data);
	}

	private static List<PrintJob> getPrintJobs(Map<String, Object> printParam, String jobKey) {
		String jobs = (String) printParam.get(jobKey);
		return StringUtils.isBlank(jobs) ? null : SerializationUtils.fromJsonStringToList(jobs, PrintJob.class);
	}

	/**
	 * The ended task's result on the starting page: as the synchronous preview, the print service facades and the
	 * page's print operation plug-ins hear it first, then the files are previewed; a failed task shows its error.
	 */
	private void showResult(TaskInfo taskInfo) {
		IFormView parentView = this.getView().getParentView();
		Map<String, Object> data = SerializationUtils.fromJsonString(taskInfo.getData(), Map.class);
		// success is stored as the string "true" or "false", so it is parsed back here rather than
		// cast.
		if (Boolean.parseBoolean((String) data.get("success"))) {
			String printTaskId = (String) data.get("taskId");
			boolean doNext = true;
			// The first facade that returns false stops the remaining facades, and the operation
			// plug-ins and preview are then skipped.
			for (IPrintServiceFacade prtService : PrtFacadeFactory.getAllPrtServiceFacades()) {
				Map<String, Object> params = new HashMap<>(3);
				params.put("iFormView", this.getView());
				params.put("parentView", parentView);
				params.put("result", printTaskId);
				if (!prtService.afterDoOperate(params)) {
					doNext = false;
					break;
				}
			}
			String operateKey = (String) this.getView().getFormShowParameter().getCustomParam("operateKey");
			// fireAfterDoPrint is called only when every facade allowed it; a false from it also
			// skips the preview.
			if (doNext && PrintOperationHelper.fireAfterDoPrint(this.getView(), parentView, operateKey, data)) {
				List<PrtTaskResult.Attach> attachList = PrtTaskResultServiceHelper.getPrtResult(printTaskId).getAttach();
				String isOpenMobPreview = SystemPropertyUtils.getProptyByTenant("PRT_MOBILE_PREVIEW", RequestContext.get().getTenantId());
				// An unset tenant property counts as enabled, so a mobile parent gets the mobile
				// preview unless the property is set to something other than "true".
				if (parentView instanceof IMobileView && (StringUtils.isBlank(isOpenMobPreview) || Boolean.parseBoolean(isOpenMobPreview))) {
					PrintOperationHelper.mobilePreview(this.getView(), parentView, printTaskId, attachList);
				} else {
					PrintOperationHelper.preview(this.getView(), parentView, printTaskId, attachList);
				}
			}
		} else {
			parentView.showErrMessage(String.format(ResManager.loadKDString("打印预览报错:%s", "PrintDataProgressFormPlugin_1",
					BOS_NOTEPRINT, new Object[0]), data.get("error")), "");
		}
		// Reached on success, veto and failure alike, so this progress form always closes once the
		// result is handled.
		this.getView().close();
	}
}
