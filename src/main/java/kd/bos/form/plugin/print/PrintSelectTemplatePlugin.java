/*
 * Runs a dialog where the user picks a print template, and optionally a print type and printer,
 * for bills that the opening view passes in custom parameters, and then prints them. On new data
 * it fills the template combo, either from the user's permitted templates when templates are
 * org-isolated or from the print template records, and restores the saved printer. On confirm it
 * builds new-style PrintTask lists and old-style PrintJob lists from the custom parameters formid,
 * pkids, sortPkids, newPrintJobs and oldPrintJobs. Both kinds are printed under one generated task
 * id, and the task's attachments are then read back. The type parameter then decides whether those
 * attachments are downloaded as Excel, sent to a printer or opened as previews in the parent view.
 */
package kd.bos.form.plugin.print;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mservice.print.BosPrintBusinessService;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.PrintJob;
import kd.bos.print.api.PrintParam;
import kd.bos.print.api.PrintTask;
import kd.bos.print.business.utils.OldPrintTemplateUtil;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.PrintServiceHelper;
import kd.bos.servicehelper.print.NotePrintService;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;
import kd.bos.template.orgctrl.service.PrintTemplateServiceFactory;
import kd.bos.template.orgctrl.utils.ParamUtils;
import kd.bos.url.UrlService;

/**
 * @Description :"选择单据模板"插件
 */
@SuppressWarnings("unchecked")
public class PrintSelectTemplatePlugin extends AbstractFormPlugin implements ClickListener {
	/**
	 * Key of the template combo, which is filled in initDefaultCombo and shown or hidden depending
	 * on the print type radio group.
	 */
	private static final String SELECT_TEMPLATE = "selecttemplate";
	private static final String FORMID = "formid";
	private static final String BOS_NOTEPRINT = "bos-noteprint";
	private static final Log log = LogFactory.getLog(PrintSelectTemplatePlugin.class);
	/**
	 * Key of the printer field; it is set from the saved user setting and must hold a
	 * DynamicObject when print() runs.
	 */
	private static final String SELECT_PRINTER = "selectprinter";

	@Override
	public void initialize() {
		super.initialize();
		// Only these two buttons are registered, so click treats any source other than btnconfilm
		// as cancel.
		this.addClickListeners(new String[] { "btnconfilm", "btncancel" });
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// A blank formid stops setup here, before the combo is filled and before any saved setting
		// is read.
		String formId = (String) this.getView().getFormShowParameter().getCustomParam(FORMID);
		String text = (String) this.getView().getFormShowParameter().getCustomParam("text");
		if (StringUtils.isBlank(formId)) {
			this.getView().showMessage(ResManager.loadKDString("单据标识为空。",
					"PrintingSchemePlugin_0", BOS_NOTEPRINT));
			return;
		}
		Label label = this.getControl("labelap");
		label.setText(text);
		// A null text hides both the image and the label; any non-null text, even an empty one,
		// shows the image.
		if (text != null) {
			this.getView().setVisible(true, new String[] { "imageap" });
		} else {
			this.getView().setVisible(false, new String[] { "imageap" });
			this.getView().setVisible(false, new String[] { "labelap" });
		}
		// In print-type mode the template combo starts hidden; propertyChanged shows it only when
		// the radio group changes to 2.
		boolean isShowPrintType = isShowPrintType();
		if (!isShowPrintType) {
			this.getView().setVisible(false, new String[] { "printtypepanelap" });
		} else {
			this.getView().setVisible(Boolean.FALSE, new String[] { SELECT_TEMPLATE });
		}

		initDefaultCombo();
		String userId = RequestContext.get().getUserId();
		// The setting key is the form id plus a suffix, e.g. formid "bill_a" gives
		// "bill_a_printsetting"; getPrintLang reads the same key. Long.parseLong throws if the
		// user id is not numeric.
		String key = formId + "_printsetting";
		String settingData = UserConfigServiceHelper.getSetting(Long.parseLong(userId), key);
		if (StringUtils.isNotBlank(settingData)) {
			Map<String, Object> jsonData = (Map<String, Object>) SerializationUtils.fromJsonString(settingData,
					Map.class);
			String curLang = (String) jsonData.get("printlang");
			// When no printlang is saved, the request language is cached instead, so CACHE_LANG is
			// always set once a setting exists.
			if (curLang == null) {
				curLang = RequestContext.get().getLang().toString();
			}
			getPageCache().put("CACHE_LANG", curLang);
			Object printerId = jsonData.get("printerid");
			// The saved printerid goes into the printer field; print() only sends jobs when the
			// model then returns a DynamicObject for it.
			getModel().setValue(SELECT_PRINTER, printerId);
		}

	}

	/**
	 * Parses String.valueOf of the parameter, so Boolean true or the string "true" in any case
	 * gives true; a missing key or a null value gives false.
	 */
	private boolean isShowPrintType() {
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		boolean isShowPrintType = false;
		if (customParams.containsKey("isShowPrintType")) {
			isShowPrintType = Boolean.parseBoolean(String.valueOf(customParams.get("isShowPrintType")));
		}
		return isShowPrintType;
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Button btn = (Button) evt.getSource();
		if ("btnconfilm".equals(btn.getKey())) {
			boolean isShowPrintType = isShowPrintType();
			if (isShowPrintType) {
				// Radio value 1 prints only the jobs already passed in, with no template from this
				// dialog; every other value, null included, requires a selected template.
				Object printType = this.getView().getModel().getValue("radiogroupfield");
				if (StringUtils.equals(String.valueOf(printType), "1")) {
					this.doPrint(null);
				} else {
					String templateId = (String) this.getModel().getValue(SELECT_TEMPLATE);
					if (StringUtils.isBlank(templateId)) {
						this.getView().showTipNotification(ResManager.loadKDString("请选择模板。",
								"PrintSelectTemplatePlugin_3", BOS_NOTEPRINT));
						return;
					}
					// Both passed job lists are first narrowed to the chosen template, and doPrint
					// then gets null so no extra job is built from pkids.
					this.setParamJob(templateId, "newPrintJobs");
					this.setParamJob(templateId, "oldPrintJobs");
					this.doPrint(null);
				}
			} else {
				// Without the print type panel the chosen id goes straight to doPrint, which
				// decides from it whether the new or the old print path runs.
				String templateId = (String) this.getModel().getValue(SELECT_TEMPLATE);
				if (StringUtils.isBlank(templateId)) {
					this.getView().showTipNotification(ResManager.loadKDString("请选择模板。",
							"PrintSelectTemplatePlugin_3", BOS_NOTEPRINT));
					return;
				}
				this.doPrint(templateId);
			}
		} else {
			this.getView().close();
		}
	}

	/**
	 * If getParentView throws, the error is logged and the parent is found by page id without its
	 * plugins instead.
	 */
	private IFormView getParentView() {
		try{
			return this.getView().getParentView();
		}
		catch(Exception e){
			log.error(e);
			return this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
		}	
	}

	/**
	 * Keeps only jobs whose template id, compared as a string, equals templateId, and writes them
	 * back into the custom parameter that buildNewPrintJobs and buildOldPrintJobs read later. When
	 * nothing matches, an empty JSON list is stored.
	 */
	private void setParamJob(String templateId, String jobKey) {
		List<PrintJob> jobs = getPrintJobs(jobKey);
		List<PrintJob> newJobs = new ArrayList<>(1);
		for (PrintJob job : jobs) {
			if (StringUtils.equals(String.valueOf(job.getTemplateId()), templateId)) {
				newJobs.add(job);
			}
		}
		this.getView().getFormShowParameter().setCustomParam(jobKey, SerializationUtils.toJsonString(newJobs));
	}

	private List<PrintJob> getPrintJobs(String jobKey) {
		Object printJobs = this.getView().getFormShowParameter().getCustomParam(jobKey);
		List<PrintJob> jobs = new ArrayList<>(0);
		// A missing or blank parameter yields an empty list rather than null, so callers can loop
		// without checks.
		if (StringUtils.isNotBlank(printJobs)) {
			jobs = SerializationUtils.fromJsonStringToList((String) printJobs, PrintJob.class);
		}
		return jobs;
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		IDataEntityProperty property = e.getProperty();
		if (StringUtils.equals(property.getName(), "radiogroupfield")) {
			ChangeData[] changeSet = e.getChangeSet();
			// Only the first change entry is read; values other than 1 and 2 leave the combo's
			// visibility as it was.
			if (changeSet == null || changeSet[0] == null) {
				return;
			}
			String newValue = String.valueOf(changeSet[0].getNewValue());
			if (StringUtils.equals(newValue, "1")) {
				this.getView().setVisible(Boolean.FALSE, new String[] { SELECT_TEMPLATE });
			}
			if (StringUtils.equals(newValue, "2")) {
				this.getView().setVisible(Boolean.TRUE, new String[] { SELECT_TEMPLATE });
			}
		}
	}

	/**
	 * Builds the template combo from two optional JSON filters. In print-type mode
	 * matchFilterTemplateId is an allow-list kept in its own order, and in the other mode
	 * invisibleFilterTemplateId is a deny-list. Example: with templates {A, B}, a match set
	 * ["B","C"] gives only B because C is unknown, and an invisible list ["A"] also gives only B.
	 */
	private void initDefaultCombo() {
		String formId = (String) this.getView().getFormShowParameter().getCustomParam(FORMID);
		String invisibleFilterTemplateId = (String) this.getView().getFormShowParameter()
				.getCustomParam("invisibleFilterTemplateId");
		String matchFilterTemplateIdJson = (String) this.getView().getFormShowParameter()
				.getCustomParam("matchFilterTemplateId");

		Set<String> matchFilterTemplateId = new LinkedHashSet<>();
		if (StringUtils.isNotBlank(matchFilterTemplateIdJson)) {
			matchFilterTemplateId = SerializationUtils.fromJsonString(matchFilterTemplateIdJson, LinkedHashSet.class);
		}
		List<String> invisibleFilterTemplateIdList = new ArrayList<>();
		if (StringUtils.isNotBlank(invisibleFilterTemplateId)) {
			invisibleFilterTemplateIdList = SerializationUtils.fromJsonStringToList(invisibleFilterTemplateId,
					String.class);
		}
		// With org isolation the map holds only the templates this user may use for the form and
		// app; otherwise every enabled template record for the form is loaded.
		Map<String, String> templates = ParamUtils.isTemplateOrgIsolated()
				? PrintTemplateServiceFactory.getService().getUserPermPrintTemplateMap(formId,
						this.getView().getFormShowParameter().getAppId())
				: getTemplates(formId);
		// An empty template map leaves the combo's items unchanged.
		if (!templates.isEmpty()) {
			boolean isShowPrintType = isShowPrintType();
			ComboEdit defaultCombo = this.getView().getControl(SELECT_TEMPLATE);
			List<ComboItem> comboItems = new ArrayList<>(10);
			if (isShowPrintType) {
				for (String matchId : matchFilterTemplateId) {
					if (templates.containsKey(matchId)) {
						String value = templates.get(matchId);
						ComboItem item = new ComboItem();
						item.setValue(matchId);
						item.setCaption(new LocaleString(value));
						comboItems.add(item);
					}
				}
			} else {
				for (Map.Entry<String, String> entry : templates.entrySet()) {
					if (!invisibleFilterTemplateIdList.contains(entry.getKey())) {
						ComboItem item = new ComboItem();
						item.setValue(entry.getKey());
						item.setCaption(new LocaleString(entry.getValue()));
						comboItems.add(item);
					}
				}
			}
			defaultCombo.setComboItems(comboItems);
		}
	}

	/**
	 * Templates are looked up by the number of the form metadata's entity, not by formId itself,
	 * so formId must resolve to readable form metadata.
	 */
	private Map<String, String> getTemplates(String formId) {
		// 加载form的metadata
		String id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
		FormMetadata fm = MetadataDao.readMeta(id, MetaCategory.Form);

		String oriFormId = MetadataDao.getNumberById(fm.getEntityId());
		// LinkedHashMap keeps the query order, which becomes the order of the combo items; a
		// repeated template id keeps its first position.
		Map<String, String> templateMap = new LinkedHashMap<String, String>(16);
		DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bos_manageprinttpl",
				"number, name, enable,type,printtplid", new QFilter[] { new QFilter("billformid", "=", oriFormId) });
		for (DynamicObject obj : dynamicObjects) {
			DynamicObject printtpObj = obj.getDynamicObject("printtplid");
			Object tplId = obj.get("printtplid_id");
			String enable = obj.getString("enable");
			// Only enable "0" is skipped, so a null enable value still counts as enabled.
			if (!"0".equals(enable)) {
				// 新模板处理
				if (printtpObj != null && "B".equals(printtpObj.get("type"))) {
					templateMap.put(tplId.toString(), printtpObj.getLocaleString("name").getLocaleValue());
				}
				// 旧模板的处理
				else {
					QFilter qFilter = new QFilter("id", "=", tplId);
					DynamicObject formMeta = OldPrintTemplateUtil.loadSingleFromCache(
							"id,number,bizappid,basedatafield,modifierid", new QFilter[] { qFilter });
					if (formMeta != null) {
						templateMap.put(tplId.toString(), formMeta.getLocaleString("name").getLocaleValue());
					}
				}
			}
		}
		return templateMap;
	}

	/**
	 * A template id that isNewTpl recognises goes only to the new path; any other id, and null,
	 * goes only to the old path. Each path still prints the jobs passed in its own custom
	 * parameter, and both write into the same task id, so one result lists the attachments of
	 * both.
	 */
	private void doPrint(String tplId) {
		boolean isNewTpl = isNewTpl(tplId);
		// The id comes from the id generator for t_svc_printresult and is shared by both print
		// paths and the result lookup.
		String taskId = String.valueOf(DB.genLongId("t_svc_printresult"));
		try {
			doNewPreview(taskId, isNewTpl ? tplId : null);
			log.info("新模版打印成功。");
			doOldPreview(taskId, isNewTpl ? null : tplId);
			log.info("旧模版打印成功。");
			PrtTaskResult taskResult = PrtTaskResultServiceHelper.getPrtResult(taskId);
			List<PrtTaskResult.Attach> attachList = taskResult.getAttach();
			IFormView parentView = getParentView();
			// The type parameter picks the output: "printexportexcel" downloads the attachments,
			// "print" sends them to a printer, and any other value, including none, opens
			// previews.
			if(this.checkPrintType("printexportexcel")){
				this.xlsPrint(taskId, attachList);
			}
			else if (this.checkPrintType("print")) {
				this.print(taskId, attachList, parentView);
			} else {
				this.printPreview(taskId, attachList, parentView);
			}
			this.getView().close();
		} catch (Exception e) {
			// Business errors are shown as a tip in the parent view, pushed to the client with
			// sendFormAction, and the dialog closes; all other exceptions propagate.
			if (e instanceof KDBizException) {
				IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
				parentView.showTipNotification(e.getMessage());
				this.getView().sendFormAction(parentView);
				this.getView().close();
			} else {
				throw e;
			}
		}
	}

	private void printPreview(String taskId, List<PrtTaskResult.Attach> attachList, IFormView parentView) {
		// Up to three attachments each open in their own new main tab; with more, one modal result
		// view lists them by task id. Example: 2 attachments open 2 tabs, 4 open one modal.
		if (attachList.size() <= 3) {
			for (PrtTaskResult.Attach attach : attachList) {
				// Example: taskId 123 and attachId a1 give
				// <domain>/api/print/download.do?taskId=123&attachId=a1.
				String downloadUrl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
				downloadUrl = String.format(downloadUrl, taskId, attach.getAttachId());
				FormShowParameter para = new FormShowParameter();
				para.setFormId("bos_printpreview");
				para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				Map<String, String> reservedSpace = new HashMap<>();
				reservedSpace.put("reservedSpace", "true");
				para.getOpenStyle().setCustParam(reservedSpace);
				para.setCustomParam("src", downloadUrl);
				parentView.showForm(para);
				this.getView().sendFormAction(parentView);
			}
		} else {
			FormShowParameter para = new FormShowParameter();
			para.setCaption(ResManager.loadKDString("打印结果", "PrintDataProgressFormPlugin_0",
					BOS_NOTEPRINT));
			para.setFormId("bos_print_resultview");
			para.getOpenStyle().setShowType(ShowType.Modal);
			para.setCustomParam("taskId", taskId);
			parentView.showForm(para);
			this.getView().sendFormAction(parentView);
		}
	}

	private void print(String taskId, List<PrtTaskResult.Attach> attachList, IFormView parentView) {
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		boolean showSelectPrintForm = false;
		if (customParams.containsKey("showSelectPrintForm")) {
			// The value is unboxed directly, so it must be a Boolean; when true, the attachments
			// are previewed instead of being sent to a printer.
			showSelectPrintForm = (boolean) customParams.get("showSelectPrintForm");
		}
		if (showSelectPrintForm) {
			this.printPreview(taskId, attachList, parentView);
			return;
		}
		NotePrintService printSvr = new NotePrintService();
		boolean printResult = true;
		Object printer = this.getModel().getValue(SELECT_PRINTER);
		// With no printer object, the message is shown through a success notification and no job
		// is created; doPrint still closes the dialog afterwards.
		if (!(printer instanceof DynamicObject)) {
			String msg = ResManager.loadKDString(
					"没有设置打印机，请在“打印”->“设置”中进行设置。", "AbstractPrint_6", BOS_NOTEPRINT);
			parentView.showSuccessNotification(msg);
			this.getView().sendFormAction(parentView);
			return;
		}
		DynamicObject printerObj = (DynamicObject) printer;
		Object printerId = printerObj.getPkValue();

		// Creates one printer job per attachment, passing the attachment id twice, and stops at
		// the first failure; the success message appears only when every job was accepted.
		for (PrtTaskResult.Attach attach : attachList) {
			printResult = printSvr.createPrintJob(attach.getAttachId(), attach.getAttachId(), attach.getFilePath(),
					new LocaleString(attach.getFileName()), printerId);
			if (!printResult) {
				break;
			}
		}
		if (printResult) {
			String message = ResManager.loadKDString("打印任务已发送打印机，请前往打印机进行打印",
					"Print_3", BOS_NOTEPRINT);
			parentView.showSuccessNotification(message);
			this.getView().sendFormAction(parentView);
		}
	}
	
	private void xlsPrint(String taskId, List<PrtTaskResult.Attach> attachList) {
		// Each attachment is downloaded separately through this dialog's view, with the same URL
		// pattern as the previews.
		for (PrtTaskResult.Attach attach : attachList) {
			String downloadUrl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
			downloadUrl = String.format(downloadUrl, taskId, attach.getAttachId());
			this.getView().download(downloadUrl);
		}
	}

	/**
	 * Starts from the passed oldPrintJobs and adds a job for pkids only when tplId is not null.
	 * That job carries this dialog's page id, while buildNewPrintJobs uses the parent page id. An
	 * id with no metadata number raises a business error, which doPrint shows in the parent view.
	 */
	private List<PrintJob> buildOldPrintJobs(String tplId) {
		String formId = (String) this.getView().getFormShowParameter().getCustomParam(FORMID);
		Object pkids = this.getView().getFormShowParameter().getCustomParam("pkids");
		Object sortPkids = this.getView().getFormShowParameter().getCustomParam("sortPkids");
		this.getView().getFormShowParameter().getCustomParam("type");
		Object printJobs = this.getView().getFormShowParameter().getCustomParam("oldPrintJobs");
		String jobName = (String) this.getView().getFormShowParameter().getCustomParam("jobname");
		List<PrintJob> jobs = new ArrayList<>();
		if (!ObjectUtils.isEmpty(printJobs)) {
			jobs = SerializationUtils.fromJsonStringToList((String)printJobs, PrintJob.class);
		}
		if (pkids != null && tplId != null) {
			Object templateFormId = MetadataDao.getNumberById(tplId);
			if (StringUtils.isBlank(templateFormId)) {
				throw new KDBizException(ResManager.loadKDString("请选择打印模板。",
						"PrintSelectTemplatePlugin_1", BOS_NOTEPRINT));
			}
			PrintJob jb = new PrintJob(this.getView().getPageId(), formId);
			jb.setBillIds((List<Object>) pkids);
			jb.setName(jobName);
			jb.setTemplateId(tplId);

			jobs.add(jb);
		}
		// sortPkids, which may be null, goes to sortAndMergeJobs to order and merge the jobs by
		// bill id.
		return PrintOperationHelper.sortAndMergeJobs((List<Object>) sortPkids, jobs);
	}

	private void doOldPreview(String taskId, String tplId) {
		List<PrintJob> jobs = buildOldPrintJobs(tplId);
		// With no old jobs there is nothing to print and no print count is updated.
		if (jobs == null || jobs.isEmpty()) {
			return;
		}
		List<Object> ids = new ArrayList<>(10);
		for (PrintJob job : jobs) {
			// Jobs without bill ids are still printed but add nothing to the ids whose print count
			// is updated.
			if(job.getBillIds() == null || job.getBillIds().isEmpty()) {
				continue;
			}
			ids.addAll(job.getBillIds());
		}
		// The Excel export bypasses the task: the generated URL is downloaded at once, so it adds
		// no attachments to the shared task result.
		if(this.checkPrintType("printexportexcel")) {
			String pdfUrl = PrintServiceHelper.createXlsUrl(jobs);
			this.getView().download(pdfUrl);
		}
		else {
			OldPrintOperationHelper.doPrint(taskId, "pdf", jobs);
		}

		// The print count is updated for the ids collected from every job; an id that appears in
		// several jobs is passed as many times.
		PrintOperationHelper.updatePrintCountField((String) this.getView().getFormShowParameter().getCustomParam(FORMID), ids);
	}

	/**
	 * Turns each passed PrintJob into a billForm PrintTask and adds one for pkids when a template
	 * id is given. It returns null when there are no tasks. Sorting is applied only when sortPkids
	 * is a non-empty List, and the parameter's page id comes from the first task after sorting.
	 */
	private PrintParam buildNewPrintJobs(String tplId) {
		String formId = (String) this.getView().getFormShowParameter().getCustomParam(FORMID);
		Object pkids = this.getView().getFormShowParameter().getCustomParam("pkids");
		Object sortPkids = this.getView().getFormShowParameter().getCustomParam("sortPkids");
		Object printJobs = this.getView().getFormShowParameter().getCustomParam("newPrintJobs");
		List<PrintTask> taskList = new ArrayList<>(10);
		if (!ObjectUtils.isEmpty(printJobs)) {
			List<PrintJob> jobs = SerializationUtils.fromJsonStringToList((String) printJobs, PrintJob.class);
			for (PrintJob job : jobs) {
				PrintTask task = new PrintTask();
				task.setPkIds(job.getBillIds());
				task.setFormId(job.getFormId());
				task.setPageId(job.getPageId());
				task.setTplId(String.valueOf(job.getTemplateId()));
				task.setPrintType("billForm");
				taskList.add(task);
			}
		}
		String parentPageId = this.getView().getFormShowParameter().getParentPageId();
		if (pkids != null && tplId != null) {
			PrintTask task = new PrintTask();
			task.setPkIds((List<Object>) pkids);
			task.setFormId(formId);
			task.setPageId(parentPageId);
			task.setTplId(tplId);
			task.setPrintType("billForm");
			taskList.add(task);
		}
		List<PrintTask> sortTaskList = new ArrayList<>(10);
		if(taskList.isEmpty()) {
			return null;
		}
		if (!(sortPkids instanceof List)|| CollectionUtils.isEmpty((List<?>) sortPkids)) {
			sortTaskList.addAll(taskList);
		} else {
			sortTaskList = PrintOperationHelper.sortAndMergeTasks((List<Object>) sortPkids, taskList);
		}
		PrintParam param = new PrintParam();
		param.setPageId(sortTaskList.get(0).getPageId());
		param.setPrintLang(getPrintLang());
		boolean isPrintExcel = this.checkPrintType("printexportexcel");
		if(isPrintExcel) {
			param.setExpType("xls");
		}
		else {
			param.setExpType("pdf");
		}
		param.setTaskList(sortTaskList);
		// The bill form id defaults to the parent's form id; a mobile parent uses its form
		// config's entity type id, and a list parent uses the list's bill form id.
		IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
		String billFormId = parentView.getFormShowParameter().getFormId();
		if (parentView instanceof IMobileView) {
			MobileBillShowParameter mo = (MobileBillShowParameter) parentView.getFormShowParameter();
			billFormId = mo.getFormConfig().getEntityTypeId();
		} else if (parentView instanceof IListView) {
			billFormId = ((ListView) parentView).getBillFormId();
		}
		param.setBillFormId(billFormId);
		return param;
	}

	/**
	 * Compares with String.valueOf, so an absent type becomes "null" and matches neither "print"
	 * nor "printexportexcel".
	 */
	private boolean checkPrintType(String printType) {
		Object type = this.getView().getFormShowParameter().getCustomParam("type");
		boolean isPrintExcel = StringUtils.equals(printType, String.valueOf(type));
		return isPrintExcel;
	}

	private void doNewPreview(String taskId, String tplId) {
		PrintParam param = buildNewPrintJobs(tplId);
		// Returns without printing or updating counts when buildNewPrintJobs found no tasks.
		if(param == null) {
			return;
		}
		List<PrintTask> taskList = param.getTaskList();
		if(taskList.isEmpty()) {
			return;
		}
		List<Object> ids = new ArrayList<>(10);
		// The ids are collected before printing, but print counts are updated only after the
		// service call returns without an exception.
		for (PrintTask task : taskList) {
			ids.addAll(task.getPkIds());
		}
		BosPrintBusinessService service = ServiceFactory.getService(BosPrintBusinessService.class);
		service.doPrint(taskId, param);

		PrintOperationHelper.updatePrintCountField((String) this.getView().getFormShowParameter().getCustomParam(FORMID), ids);
	}

	/**
	 * 根据模板的id来确定其是新模板还是旧模板。
	 */
	private boolean isNewTpl(String tplId) {
		// A null id counts as old; so does an id with no manage-template record pointing to it.
		// Only records of type B count as new.
		if (tplId == null) {
			return false;
		}
		// tplId代表自定义套打模板的id
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bos_manageprinttpl",
				"id,type,printtplid_id", new QFilter[] { new QFilter("PRINTTPLID", "=", tplId) });
		if (dynamicObject == null) {
			return false;
		}
		String type = dynamicObject.getString("type");
		return "B".equals(type);
	}

	/**
	 * Returns the saved printlang for this form when one exists, else the request language; the
	 * settings are read again here instead of from the page cache.
	 */
	private String getPrintLang() {
		String userId = RequestContext.get().getUserId();
		String formId = (String) this.getView().getFormShowParameter().getCustomParam(FORMID);
		String key = formId + "_printsetting";
		String curLang = RequestContext.get().getLang().toString();
		String settingData = UserConfigServiceHelper.getSetting(Long.parseLong(userId), key);
		if (StringUtils.isNotBlank(settingData)) {
			Map<String, Object> jsonData = (Map<String, Object>) SerializationUtils.fromJsonString(settingData,
					Map.class);
			String printlang = (String) jsonData.get("printlang");
			if (printlang != null) {
				curLang = printlang;
			}
		}
		return curLang;
	}
}
