/*
 * Runs the preview print operation. Before it runs, each registered print service facade gets its
 * own parameter map, and any facade returning false cancels the operation. doPreview then picks a
 * path by view type. Report, list and most bill cases open the modal "bos_printing" progress form,
 * passing a "printParam" map. A bill whose non-link entry collections all stay within a row
 * threshold is instead printed synchronously in noTaskPrint. noTaskPrint generates one task id,
 * prints with new and old templates, runs the after-hooks, previews the result and then updates
 * print counts.
 */
package kd.bos.form.operate.printop;

import com.kingdee.bos.ctrl.reportone.r1.print.data.IPrintDataProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.LinkEntryProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IMobileView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.print.OldPrintOperationHelper;
import kd.bos.form.plugin.print.PrintOperationHelper;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListModel;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.report.ReportListModel;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.query.QFilter;
import kd.bos.print.PrintJob;
import kd.bos.print.api.facade.IPrintServiceFacade;
import kd.bos.print.api.facade.PrtFacadeFactory;
import kd.bos.print.api.facade.param.ShowMsg;
import kd.bos.print.api.facade.param.ShowMsgEnum;
import kd.bos.report.IReportView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;

public class PrintPreview extends AbstractPrint {
	private static final String BOS_NOTEPRINT = "bos-noteprint";
	private static final Log log = LogFactory.getLog(PrintPreview.class);
	/**
	 * Default row threshold for bill views: if any non-link collection has more rows than this,
	 * the asynchronous progress form is used. The "noTaskRowNum" option variable overrides it.
	 */
	private static final int MAX_NO_TASK_ROW_NUM = 100;


	@Override
	protected boolean beforeInvokeOperation(OperationResult opResult) {
		// The preview mode is set before the facades and the base class run.
		this.printTypes = PrintTypes.Preview;

		List<ShowMsg> showMsgs = new ArrayList<>(8);

		//自定义扩展打印前置处理逻辑
		for (IPrintServiceFacade facade : PrtFacadeFactory.getAllPrtServiceFacades()) {
			// Each facade gets a fresh map with its own empty "showMsg" list. Its messages are
			// collected only if it returns true.
			Map<String, Object> param = new HashMap<>(8);
			param.put("pkIds", this.getPKIds());
			param.put("option", getOption());
			param.put("view", this.getView());
			param.put("parameter", this.getParameter());
			param.put("listSelectedData", this.getListSelectedData());
			param.put("entityTypeId", this.getEntityTypeId());
			param.put("entityId", this.getEntityId());
			param.put("operateKey", this.getOperateKey());
			param.put("showMsg", new ArrayList<>(8));

			if (!facade.beforeDoOperate(param)) {
				//调用取消
				log.info("IPrintServiceFacade 执行失败，class={},param={}", facade.getClass(), param);
				// On cancellation, only the cancelling facade's messages are shown. Messages
				// already gathered in showMsgs from earlier facades are not displayed.
				this.resultMsgHandle(param);
				return false;
			}

			// Expects the facade to leave a collection of ShowMsg under "showMsg".
			showMsgs.addAll((Collection) param.get("showMsg"));
		}
		// The collected messages are shown before the base-class check, whatever that check
		// returns.
		this.viewShowMsg(showMsgs);
		boolean result = super.beforeInvokeOperation(opResult);
		return result;
	}

	private void resultMsgHandle(Map<String, Object> param) {
		Object showMsg;
		List<ShowMsg> showMsgList;
		// A null or empty message list shows nothing.
		if ((showMsg = param.get("showMsg")) != null &&
				(showMsgList = (List<ShowMsg>) showMsg).size() > 0) {
			this.viewShowMsg(showMsgList);
		}
	}

	private void viewShowMsg(List<ShowMsg> showMsgList) {
		// Messages are grouped by type and texts of the same type are joined with newlines, so
		// each type yields one notification. For example, two ERROR messages and one SUCCESS
		// message produce one error notification with two lines and one success notification.
		// Types other than SUCCESS and ERROR are shown as tips.
		showMsgList.stream().collect(Collectors.groupingBy(ShowMsg::getType,
						Collectors.mapping(ShowMsg::getMsg, Collectors.joining("\n"))))
				.forEach((ShowMsgEnum type, String msg) -> {
					if (ShowMsgEnum.SUCCESS == type) {
						this.getView().showSuccessNotification(msg);
					} else if (ShowMsgEnum.ERROR == type) {
						this.getView().showErrorNotification(msg);
					} else {
						this.getView().showTipNotification(msg);
					}
				});
	}

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		// 设置参数了
		if (this.showSelectPrintForm) {
			return result;
		}
		result = this.doPreview();
		return result;
	}

	@SuppressWarnings({"unchecked"})
	private void showProgressForm(List<PrintJob> printjobs, String printdataprovidertype, String pkids, int selectRows) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("bos_printing");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.getCustomParams().put("ServiceAppId", this.getView().getFormShowParameter().getServiceAppId());

		// The caption stays empty when the form config or its caption is missing.
		String caption = "";
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();

		FormConfig fc = formShowParameter.getFormConfig();
		if (fc != null && fc.getCaption() != null) {
			caption = fc.getCaption().toString();
		}

		showParameter.getCustomParams().put("entityname", caption);

		// A blank print language setting falls back to the current request language.
		String printLangStr = (String) this.getPrintSetting().get("printlang");
		if (StringUtils.isBlank(printLangStr)) {
			printLangStr = RequestContext.get().getLang().toString();
		}

		Map param = new HashMap();
		param.put("lang", printLangStr);
		param.put("printdataprovidertype", printdataprovidertype);
		param.put("pageid", this.getView().getPageId());
		param.put("formid", this.getFormId());
		param.put("entityTypeId", this.getEntityTypeId());
		param.put("defaulttemplateid", this.getDefaultTemplateId().toString());
		param.put("pkids", pkids);

		if (printjobs != null && !printjobs.isEmpty()) {
			// Both lists are read without null checks, so classifyPrintJob is expected to return
			// both keys. Each key is put into the map only when its list is non-empty.
			Map<String, List<PrintJob>> classifyPrintJob = this.classifyPrintJob(printjobs);
			List<PrintJob> oldPrintJobs = classifyPrintJob.get("oldPrintJobs");
			if (!oldPrintJobs.isEmpty()) {
				this.sortJobBillId(oldPrintJobs);
				param.put("oldPrintJobs", SerializationUtils.toJsonString(oldPrintJobs));
			}

			List<PrintJob> newPrintJobs = classifyPrintJob.get("newPrintJobs");
			if (!newPrintJobs.isEmpty()) {
				this.sortJobBillId(newPrintJobs);
				param.put("newPrintJobs", SerializationUtils.toJsonString(newPrintJobs));
			}
		}

		String defaultTempId = this.getDefaultTemplateId().toString();
		// The default template id goes under newDefaultTplId or oldDefaultTplId, depending on its
		// type in bos_manageprinttpl.
		if (this.isNewTpl(defaultTempId)) {
			param.put("newDefaultTplId", defaultTempId);
		} else {
			param.put("oldDefaultTplId", defaultTempId);
		}

		Object extParam = this.getParameter().get("extParam");
		// extParam is forwarded only when it is a non-empty map.
		if (extParam instanceof Map && !((Map<?, ?>) extParam).isEmpty()) {
			param.put("extParam", extParam);
		}

		showParameter.getCustomParams().put("printParam", param);
		showParameter.getCustomParams().put("operateKey", this.getOperateKey());
		showParameter.getCustomParams().put("selectrows", selectRows);
		showParameter.setShowTitle(Boolean.FALSE);
		this.getView().showForm(showParameter);
	}


	/**
	 * 预览
	 */
	@SuppressWarnings({"unchecked"})
	private OperationResult doPreview() {
		OperationResult result = new OperationResult();
		try {
			if (this.getView() instanceof IReportView) {
				// 报表列表预览，需要区分是新模板还是旧模板打印
				ReportView rptFormView = ((ReportView) SessionManager.getCurrent().getView(this.getView().getPageId()));
				ReportListModel listModel = (ReportListModel) rptFormView.getReportList().getReportModel();
				int rowCount = listModel.getRowCount();
				if (rowCount > 0) {
					this.showProgressForm(null, "report", "", rowCount);
				} else {
					this.getView().showTipNotification(ResManager.loadKDString("没有需要打印的数据。", "Print_2", BOS_NOTEPRINT));
				}
			} else if (this.getView() instanceof IListView) {
				FormView formView = (FormView) SessionManager.getCurrent().getView(this.getView().getPageId());
				ListView listformView = (ListView) formView;
				ListModel listModel = (ListModel) listformView.getListModel();
				MainEntityType entityType = (MainEntityType) listModel.getDataEntityType();
				// For query-entity lists, each entry of "selDatas" is a list whose first element
				// is the pk. For example, selDatas [[101,"a"],[102,"b"]] yields pks [101, 102],
				// sent as JSON with provider "querylist" and selectRows 2.
				if (entityType instanceof QueryEntityType) {
					// 搜集当前需要打印的数据
					BillList billList = (BillList) this.getView().getControl("billlistap");
					Map entryState = billList.getEntryState();
					List<Object> selectDataList = (List<Object>) entryState.get("selDatas");
					Object[] pkArray = new Object[selectDataList.size()];
					for (int i = 0, size = selectDataList.size(); i < size; i++) {
						List<Object> selectPkList = (ArrayList) selectDataList.get(i);
						Object pkValue = selectPkList.get(0);
						pkArray[i] = pkValue;
					}
					List<Object> pkIds = Arrays.asList(pkArray);

					this.showProgressForm(this.getPrintJobs(), "querylist", SerializationUtils.toJsonString(pkIds), selectDataList.size());
				} else {
					// Ordinary lists pass only the selected-row count; the pks travel inside the
					// print jobs.
					this.showProgressForm(this.getPrintJobs(), "", "", ((IListView) this.getView()).getSelectedRows().size());
				}
			} else {
				// Form views need pks. Without any, a non-blank default template gives a "dynamic"
				// preview with zero rows; otherwise a tip asks the user to set a template.
				if (this.getPKIds() != null && !this.getPKIds().isEmpty()) {
					if (this.getView() instanceof BillView) {
						// 卡片类型打印，支持无任务打印
						int noTaskRowNum = MAX_NO_TASK_ROW_NUM;
						String noTaskRowNumParam;
						// A non-numeric value is logged and the default of 100 is kept.
						if (this.getOption().containsVariable("noTaskRowNum") && StringUtils.isNotBlank(noTaskRowNumParam = this.getOption().getVariableValue("noTaskRowNum"))) {
							try {
								noTaskRowNum = Integer.parseInt(noTaskRowNumParam);
							} catch (Exception ex) {
								log.error(ex.getMessage(), ex);
							}
						}

						final int finalNoTaskRowNum = noTaskRowNum;
						DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
						// Reads every collection property, passing true, except link entries. Any
						// read failure counts as no collection. findAny stops at the first
						// oversized collection. Example: with threshold 100, an entry with 150
						// rows gives the async progress form, while entries of 40 and 100 rows
						// give noTaskPrint.
						Optional<DynamicObjectCollection> bigEntryOp = this.getView().getModel().getDataEntityType().getProperties()
								.getCollectionProperties(true).stream()
								.filter(f -> !(f instanceof LinkEntryProp))
								.map(m -> {
									try {
										return (DynamicObjectCollection) m.getValueFast(dataEntity);
									} catch (Throwable e) {
										return null;
									}
								})
								.filter(f -> f != null && f.size() > finalNoTaskRowNum)
								.findAny();
						if (bigEntryOp.isPresent()) {
							// 复杂单据或者参数设置数据量超过给定的每次最大打印数，异步处理
							this.showProgressForm(this.getPrintJobs(), "", "", this.getPKIds().size());
						} else {
							// 简单单据改同步
							this.noTaskPrint();
						}
					} else {
						this.showProgressForm(this.getPrintJobs(), "", "", this.getPKIds().size());
					}
				} else if (StringUtils.isNotBlank(this.getDefaultTemplateId().toString())) {
					this.showProgressForm(null, "dynamic", "", 0);
				} else {
					this.getView().showTipNotification(ResManager.loadKDString("没有设置打印模板，请在“打印”->“设置”中进行设置。", "AbstractPrint_4", BOS_NOTEPRINT));
				}
			}
		} catch (Exception e) {
			result.setSuccess(false);
			log.error("打印预览报错: ", e);
			// 将异常信息返回调用方
			if (!(e instanceof KDException)) {
				// Other exceptions are rethrown as a KDException built from e's cause, not e
				// itself. A KDException is only shown as an error notification, and the failed
				// result is returned.
				throw new KDException(e.getCause(), BosErrorCode.bOS, ResManager.loadKDString("打印预览失败", "PrintPreview_0", BOS_NOTEPRINT));
			} else {
				this.getView().showErrorNotification(ResManager.loadKDString(e.getMessage(), "PrintPreview_0", BOS_NOTEPRINT));
			}
		}

		return result;
	}

	private void noTaskPrint() {
		List<PrintJob> printjobs = this.getPrintJobs();
		// Without print jobs, nothing is printed and no hooks run.
		if (printjobs == null || printjobs.isEmpty()) {
			return;
		}
		Map<String, List<PrintJob>> classifyPrintJob = this.classifyPrintJob(printjobs);
		List<PrintJob> newPrintJobs = classifyPrintJob.get("newPrintJobs");
		List<PrintJob> oldPrintJobs = classifyPrintJob.get("oldPrintJobs");

		String defaultTempId = this.getDefaultTemplateId().toString();
		String printLangStr = (String) this.getPrintSetting().get("printlang");
		if (StringUtils.isBlank(printLangStr)) {
			printLangStr = RequestContext.get().getLang().toString();
		}

		Map<String, Object> extParam = null;
		Object extParamObj = this.getParameter().get("extParam");
		if (extParamObj instanceof Map && !((Map<?, ?>) extParamObj).isEmpty()) {
			extParam = (Map<String, Object>) extParamObj;
		}

		// A single generated id serves as the task id for both template printers and the
		// after-hooks, and is used to fetch the result attachments.
		String printTaskId = String.valueOf(DB.genLongId("t_svc_printresult"));

		// Bill ids are recorded before printing and used at the end to update the print count.
		Set<Object> billIds = PrintOperationHelper.recordPkIds(this.getEntityTypeId(), newPrintJobs, oldPrintJobs);
		// Only new-template printing receives the print language and extParam.
		PrintOperationHelper.PrintOperateParam newPrintParam = new PrintOperationHelper.PrintOperateParam(this.getPageId(), this.getFormId(), printTaskId, "", defaultTempId, printLangStr, new ArrayList(0), newPrintJobs, extParam);
		PrintOperationHelper.printNewTpl(newPrintParam);

		PrintOperationHelper.PrintOperateParam oldPrintParam = new PrintOperationHelper.PrintOperateParam(this.getPageId(), this.getFormId(), printTaskId, "", defaultTempId, new ArrayList(0), oldPrintJobs);
		OldPrintOperationHelper.printOldTpl(oldPrintParam);

		boolean doNext = true;
		// The first facade whose afterDoOperate returns false stops everything that follows,
		// including fireAfterDoPrint, the preview and the print count update.
		for (IPrintServiceFacade prtService : PrtFacadeFactory.getAllPrtServiceFacades()) {
			Map params = new HashMap(3);
			params.put("iFormView", this.getView());
			params.put("parentView", this.getView());
			params.put("result", printTaskId);
			if (!prtService.afterDoOperate(params)) {
				doNext = false;
				break;
			}
		}

		if (!doNext) {
			return;
		}

		Map<String, Object> data = new HashMap(2);
		data.put("taskId", printTaskId);
		data.put("success", Boolean.TRUE.toString());
		// A false result here also skips the preview and the count update.
		doNext = PrintOperationHelper.fireAfterDoPrint(this.getView(), this.getView(), this.getOperateKey(), data);
		if (!doNext) {
			return;
		}

		if (StringUtils.isNotBlank(printTaskId)) {
			PrtTaskResult taskResult = PrtTaskResultServiceHelper.getPrtResult(printTaskId);
			List<PrtTaskResult.Attach> attachList = taskResult.getAttach();
			String isOpenMobPreview = SystemPropertyUtils.getProptyByTenant("PRT_MOBILE_PREVIEW", RequestContext.get().getTenantId());
			// Mobile views use mobile preview unless the tenant property PRT_MOBILE_PREVIEW is set
			// to a value Boolean.parseBoolean reads as false. For example, "false" or "no" gives
			// the standard preview, while blank or "TRUE" gives mobile preview.
			if (this.getView() instanceof IMobileView && (StringUtils.isBlank(isOpenMobPreview) || (StringUtils.isNotBlank(isOpenMobPreview) && Boolean.parseBoolean(isOpenMobPreview)))) {
				PrintOperationHelper.mobilePreview(this.getView(), this.getView(), printTaskId, attachList);
			} else {
				PrintOperationHelper.preview(this.getView(), this.getView(), printTaskId, attachList);
			}
		}

		// The count is updated only after every hook has allowed printing to continue.
		PrintOperationHelper.updatePrintCountField(this.getEntityTypeId(), new ArrayList(billIds));
	}

	/**
	 * 判断模板是新模板还是旧模板
	 *
	 * @param tplId
	 * @return true:新模板；false:旧模板
	 */
	private boolean isNewTpl(String tplId) {
		// The record is looked up from cache by PRINTTPLID. Only type "B" counts as a new
		// template; a missing record or any other type means old.
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bos_manageprinttpl", "id,type,printtplid_id", new QFilter[]{new QFilter("PRINTTPLID", "=", tplId)});
		if (dynamicObject == null) {
			return false;
		}
		String type = dynamicObject.getString("type");
		if ("B".equals(type)) {
			return true;
		}
		return false;
	}

	/**
	 * Delegates directly to the old-template helper.
	 */
	public IPrintDataProvider createDataProvider(String type, String pageId, MainEntityType entityType, PrintMetadata printMeta) {
		return OldPrintOperationHelper.createDataProvider(type, pageId, entityType, printMeta);
	}

	/**
	 * Reorders each job's bill ids to follow their position in getPKIds. For example, pks [5,3,9]
	 * and job ids [9,5] give [5,9]. Ids missing from getPKIds get index -1 and sort first. Nothing
	 * changes when either list is null or empty.
	 */
	private void sortJobBillId(List<PrintJob> jobs) {
		if (jobs != null && !jobs.isEmpty()) {
			List<Object> sortRegulation = this.getPKIds();
			if (sortRegulation != null && !sortRegulation.isEmpty()) {
				for (PrintJob job : jobs) {
					List<Object> billIds = job.getBillIds();
					if (billIds != null && !billIds.isEmpty()) {
						Collections.sort(billIds, new Comparator<Object>() {
							public int compare(Object o1, Object o2) {
								int one = sortRegulation.indexOf(o1);
								int two = sortRegulation.indexOf(o2);
								return one - two;
							}
						});
					}
				}
			}
		}
	}
}
