package kd.bos.form.operate.printop;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.IBillView;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.condition.PrintConditionUtils;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.form.plugin.print.ComplexSettingItem;
import kd.bos.form.plugin.print.PrintOperationHelper;
import kd.bos.list.IListView;
import kd.bos.list.IMobileListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.param.ParameterReader;
import kd.bos.print.PrintJob;
import kd.bos.report.IReportView;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.template.orgctrl.service.PrintTemplateServiceFactory;
import kd.bos.template.orgctrl.utils.ParamUtils;

/**
 * Instances keep per-run state in mutable fields such as errorMsg, the caches, otherIds and the
 * matched template sets, so results depend on the steps already run on the same instance.
 */
public abstract class AbstractPrint extends DefaultDynamicFormOperate
{

	private static final Log log = LogFactory.getLog(AbstractPrint.class);
	
	private static final String AUDIT = "C";
	
	/**
	 * Entity holding one row per printed bill; writePrintLog inserts into it and currentPrintCount
	 * counts its rows for a bill to enforce the maximum print count.
	 */
	private static final String FORMID_PRINTLOG = "bos_print_logs";
	
	/**
	 * Bill type entity that isBillPrintenable loads to read enable, name, printafteraudit,
	 * controlprintcount and maxprintcount.
	 */
	private static final String FORMID_BILLTYPE = "bos_billtype";
	
	/**
	 * Appended to getFormId() to build the per-user configuration key, so a form id X reads the
	 * setting stored under X_printsetting.
	 */
	private static final String CFG_SUFFIX = "_printsetting";
	
	/**
	 * Bill type objects keyed by their primary key, filled by isBillPrintenable and handed to
	 * PrintTemplateMatcher so template matching can reuse the loaded types.
	 */
	protected Map<Long, DynamicObject> billTypeObjCache = new HashMap<>();
	
	/**
	 * Links a bill primary key to its bill type id; filled by getPrintenablePKIds and
	 * isBillPrintenable, read by PrintTemplateMatcher and by writePrintLog for the billtype
	 * column, which stays null for bills with no entry.
	 */
	protected Map<Object, Long> billidToBillTypeId = new HashMap<>();
	
	/**
	 * Collects user-facing error text across all job-building steps; beforeInvokeOperation treats
	 * any content as failure, and several steps append only while it is still empty so the first
	 * explanation is kept.
	 */
	protected StringBuilder errorMsg = new StringBuilder();
	
    /**
     * Compared with PrintTypes.Preview to ask for confirmation above 100 bills, and with
     * PrintTypes.Print to require a printer on every job.
     */
    protected PrintTypes printTypes;
	
	/**
	 * Printer id last read by getDefaultPrinter; it keeps its earlier value, initially null, when
	 * the user print setting is empty.
	 */
	protected Object dPrinter;
	
	/**
	 * Caches getTtplInManangeToolisenable results by template id (0 deleted, 1 enabled, 2
	 * disabled, 3 no permission), so a template shared by many bills or filter items is queried
	 * once per instance.
	 */
	private Map<String, Integer> templateStatusMap = new HashMap<>(16);

	//打印时，不满足打印条件的数据。
	private List<Object> otherIds = new ArrayList<>();

	//有跨组织模板权限的模板列表
	private Map<String, String> hasPermTemplateMap = new HashMap<>(16);

	/**
	 * Key of the printer id in the map returned by getPrintSetting; TEMPLATEID, BASESETTING,
	 * COMPLEXSETTING and TEMPLATE below are keys of the same map.
	 */
	private static final String PRINTERID = "printerid";

	private static final String TEMPLATEID = "templateid";

	/**
	 * Resource project name passed to each ResManager.loadKDString call here to load localized
	 * messages.
	 */
	private static final String BOS_NOTEPRINT = "bos-noteprint";

	private static final String BASESETTING = "basesetting";

	private static final String COMPLEXSETTING = "complexsetting";

	private static final String TEMPLATE = "template";

    @Override
    protected OperationResult invokeOperation()
    {
        return super.invokeOperation();
    }

    @Override
    protected void afterOperationClose(OperationResult opResult)
    {
        super.afterOperationClose(opResult);
    }

    /**
     * Template ids of advanced filter conditions that matched fewer bills than were selected; sent
     * as JSON to the template selection form.
     */
    private List<String> invisibleFilterTemplateId = new ArrayList<>();

    /**
     * Template ids whose filter condition matched at least one bill, kept in insertion order
     * without duplicates; more than one entry for a single selected bill makes
     * beforeInvokeOperation ask the user which to use.
     */
    private Set<String> matchFilterTemplateId = new LinkedHashSet<>(16);

    private List<String> getInvisibleFilterTemplateId(){
        return invisibleFilterTemplateId;
    }

	/**
	 * Returns the live list of bills that no filter matched, which beforeInvokeOperation checks
	 * after building jobs; setOtherId replaces the whole list.
	 */
	public List<Object> getOtherId() {
		return otherIds;
	}

	public void setOtherId(List<Object> otherIds) {
		this.otherIds = otherIds;
	}

    /**
     *  是否显示选择打印模板
     */
	protected boolean showSelectPrintForm = false;

	/**
	 *  是否打印所有页
	 */
    protected boolean turnOffPaging = false;

    /**
     *  是否移除打印模板页边距
     */
    protected boolean removeMargin = false;


    /**
     * Template id last resolved by getDefaultTemplateId, shared between calls on the same
     * instance.
     */
    protected Object dTemplateId;

    /**
     * Reads three optional flags from the nested "parameter" map; each flag is set only when its
     * key is present, and the stored value must be a non-null Boolean for the cast and unboxing to
     * succeed.
     */
    @Override
    public void initialize(Map<String, Object> initParams){
        super.initialize(initParams);

        // When the nested map is absent all three flags keep their false defaults.
        Map<String, Object> parameters = (Map<String, Object>)initParams.get("parameter");
        if (parameters!=null){
            if (parameters.containsKey("showSelectPrintForm")){
                this.showSelectPrintForm = (Boolean)parameters.get("showSelectPrintForm");
            }
            if (parameters.containsKey("turnoffpaging")){
                this.turnOffPaging = (Boolean)parameters.get("turnoffpaging");
            }
            if (parameters.containsKey("removemargin")){
                this.removeMargin = (Boolean)parameters.get("removemargin");
            }
        }
    }

    /**
     *  获取用户选择的打印机
     */
	protected Object getDefaultPrinter() {
		
		// Only a non-empty user setting overwrites dPrinter; a setting without printerid sets it
		// to null.
		Map<String, Object> printSetting = getPrintSetting();
		if(!printSetting.isEmpty()) {
			dPrinter = printSetting.get(PRINTERID);
		}
		return dPrinter;
	}
	// 打印模板
	protected Object getDefaultTemplateId() {
	    // Template priority: user setting templateid, then the enabled printing scheme's
	    // defaulttemplate, then the enabled default template in bas_manageprinttpl; each later
	    // source is consulted only while the value is still empty.
	    Map<String, Object> printSetting = getPrintSetting();
        if(!printSetting.isEmpty()) {
            dTemplateId = printSetting.get(TEMPLATEID);
        }

        if (ObjectUtils.isEmpty(dTemplateId)){
            DynamicObject preferenceScheme = getEnableScheme();
            if(preferenceScheme!=null){
                dTemplateId = preferenceScheme.get("defaulttemplate");
            }
        }

        if (ObjectUtils.isEmpty(dTemplateId)){
            // getDefaulttplInManangeTool returns an empty string rather than null when no default
            // template exists.
            dTemplateId = getDefaulttplInManangeTool(getEntityTypeId());
        }
        return dTemplateId;
    }

    /**
     * Per-instance cache of the parsed user print setting; it stays empty when nothing is stored,
     * so getPrintSetting queries the user configuration again on every call in that case.
     */
    private Map<String, Object> myPrintSetting = new HashMap<>(16);
    // 存储高级打印回调后的打印边界对象
    private List<PrintJob> printJobs;

    /**
     * 获取保存在用户的打印配置,不重复进行dao层操作
     *
     * @return
     */
    protected Map<String, Object> getPrintSetting() {
    	// Loads only while the cache is empty; the key joins the form id with the suffix, and the
    	// user id from the request context is parsed as a long.
    	if (myPrintSetting.isEmpty()) {
    		String configKey = getFormId() + CFG_SUFFIX;
    		String userId = RequestContext.get().getUserId();
			String settingData = UserConfigServiceHelper.getSetting(Long.parseLong(userId), configKey);
			if (StringUtils.isNotBlank(settingData)) {
				// The JSON is read into a plain Map, so nested values such as complexsetting can
				// arrive as strings or as parsed structures, which isExistUserSetting and
				// buildPrintJobsForPC both accept.
				myPrintSetting = (Map<String, Object>) SerializationUtils.fromJsonString(settingData, Map.class);
			}
		}
        return myPrintSetting;
    }

    /**
     * Jobs built by beforeInvokeOperation or returned by the newer print-condition mechanism; null
     * before either has run.
     */
    protected List<PrintJob> getPrintJobs() {
    	return printJobs;
    }

	/***************** 选择打印模板开始  *****************/
	/**
	 *  客户端+web列表 按模板维度，分成多个打印边界
	 */
	private void showSelectPrintFormMethod() {
		showSelectPrintFormMethod(false);
	}
    
	/**
	 * Shows the modal bos_selecttemplate form with the entity id, sorted keys, caption, operation
	 * type and template lists as custom parameters; callers return false afterwards so the current
	 * operation stops while the user chooses.
	 */
	private void showSelectPrintFormMethod(boolean isShowPrintType) {
		String entityId = getEntityTypeId();
		List<Object> pkids = getPKIds();
		
		FormShowParameter param = new FormShowParameter();
		param.getOpenStyle().setShowType(ShowType.Modal);
		param.setFormId("bos_selecttemplate");
		param.setCustomParam("formid", entityId);
		//受单据编码排序影响，重新获取排序过后的单据列表。
		param.setCustomParam("sortPkids", pkids);

		
		String caption = "";
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		FormConfig fc = formShowParameter.getFormConfig();
		if (fc != null && fc.getCaption() != null) {
			caption = fc.getCaption().getLocaleValue();
		}
		
		param.setCustomParam("jobname", caption);
		// When some bills matched no filter, only those bills are offered for template choice and
		// the jobs already built are passed along; the prompt wording depends on whether one bill
		// or several were selected.
		if(!otherIds.isEmpty()){
			pkids = otherIds;
			setPrintJob(param);
			String text = "";
			//这里的getPKIds是单据排序后的单据id
			if(getPKIds().size() == 1)
				text = ResManager.loadKDString("由于打印条件未匹配成功，请选择打印模板。", "AbstractPrint_2",BOS_NOTEPRINT, new Object[0]);
			else
				text = ResManager.loadKDString("批量打印时，存在不满足条件的数据，请选择打印模板。", "AbstractPrint_7",BOS_NOTEPRINT, new Object[0]);
			param.setCustomParam("text",text);
		}

		// Sent even when empty, so the selection form always receives the templates whose filters
		// did not cover every bill.
		param.setCustomParam("invisibleFilterTemplateId",SerializationUtils.toJsonString(getInvisibleFilterTemplateId()));


		// At this point pkids is otherIds when unmatched bills exist, otherwise the full sorted
		// selection.
		param.setCustomParam("pkids", pkids);
		// Any type other than printexportexcel or print is sent as printpreview, and
		// showSelectPrintForm is passed only for print.
		if ("printexportexcel".equals(getType())) {
			param.setCustomParam("type", "printexportexcel");
		} else if("print".equals(getType())){
			param.setCustomParam("type", "print");
			param.setCustomParam("showSelectPrintForm",showSelectPrintForm);
		}else {
			param.setCustomParam("type", "printpreview");
		}
		param.setCustomParam("isShowPrintType", isShowPrintType);
		// Print-type mode is used when several templates matched one bill: the built jobs and the
		// matched template ids are passed so the user can pick.
		if(isShowPrintType) {
			setPrintJob(param);
			String text =  ResManager.loadKDString("由于打印条件匹配多个模板，请选择打印方式。", "AbstractPrint_38",BOS_NOTEPRINT, new Object[0]);
			param.setCustomParam("text",text);
            param.setCustomParam("matchFilterTemplateId",SerializationUtils.toJsonString(matchFilterTemplateId));
		}

		getView().showForm(param);
	}
	
	/**
	 * Splits printJobs with classifyPrintJob and adds each non-empty group as a JSON custom
	 * parameter; nothing is added when printJobs is null or empty.
	 */
	private void setPrintJob(FormShowParameter param) {
		//带入回调后生成的打印对象
		if(printJobs != null && !printJobs.isEmpty()){
			// 根据任务执行所用的打印模板进行分类
			Map<String, List<PrintJob>> classifyPrintJob = classifyPrintJob(printJobs);
			List<PrintJob> oldPrintJobs = classifyPrintJob.get("oldPrintJobs");
			if(!oldPrintJobs.isEmpty()){
				param.setCustomParam("oldPrintJobs",SerializationUtils.toJsonString(oldPrintJobs));
			}
			// 分类之后的新无边界模板任务
			List<PrintJob> newPrintJobs = classifyPrintJob.get("newPrintJobs");
			if(!newPrintJobs.isEmpty()){
				param.setCustomParam("newPrintJobs", SerializationUtils.toJsonString(newPrintJobs));
			}
		}
	}

	/**
	 * Groups jobs by the type stored for their template in bos_manageprinttpl: type B goes to
	 * newPrintJobs, every other type or an unknown template to oldPrintJobs. For null or empty
	 * input it returns an empty map without those two keys.
	 */
	protected Map<String,List<PrintJob>> classifyPrintJob(List<PrintJob> printJobs) {
		if (CollectionUtils.isEmpty(printJobs)) {
			return new HashMap<>(0);
		}
		// All template ids are looked up in one query; a template used by several jobs simply
		// repeats in the in-list.
		List<Object> tplIds = printJobs.stream().map(item -> item.getTemplateId()).collect(Collectors.toList());
		Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper.loadFromCache("bos_manageprinttpl",
				"id,type,printtplid_id", new QFilter[]{new QFilter("PRINTTPLID", "in", tplIds)});
		//模板id与模板类型的对应关系
		Map<String, String> config = new HashMap<>(16);
		// If two rows share a template id the one iterated last decides its type.
		for (DynamicObject obj : dynamicObjectMap.values()) {
			String type = obj.getString("type");
			String tplId = obj.getString("printtplid_id");
			config.put(tplId, type);
		}

		List<PrintJob> oldPrintJobs = new ArrayList<>();
		List<PrintJob> newPrintJobs = new ArrayList<>();
		for (PrintJob job : printJobs) {
			// Example: three jobs whose templates have types B, A and no row give one new job and
			// two old jobs.
			String type = config.get(job.getTemplateId());
			if("B".equals(type)){
				newPrintJobs.add(job);
			}
			else{
				oldPrintJobs.add(job);
			}
		}
		Map<String,List<PrintJob>> result = new HashMap<>();
		result.put("oldPrintJobs",oldPrintJobs);
		result.put("newPrintJobs",newPrintJobs);
		return result;
	}

	/**
     * 检查并用户自定义选择打印模板
     *
     * @param opResult
     * @return
     */
	@Override
	protected boolean beforeInvokeOperation(OperationResult opResult) {
		// Returns false whenever a dialog is shown or a check fails. The confirm dialogs attach a
		// CallBackType value; a later call whose sourceName parameter is MessageCallBackType
		// counts as confirmed, and the CallBackType found in the operate option then decides which
		// condition step runs.
		boolean baseResult = super.beforeInvokeOperation(opResult);
		if (!baseResult) {
			return baseResult;
		}
		//如果是动态表单，并且不是打印操作，直接通过
        if (this.isDynamicForm() && !(this instanceof Print)) {
        	return true;
        }
        //如果不显示选择打印模板界面
        if (!showSelectPrintForm) {
        	//当前打印的单据是否为报表
        	boolean isPrintReport = false;
        	if (this.getView() instanceof IReportView) {
        		isPrintReport = true;
        	}
        	
        	// Keys are read once here; later steps may replace this local list with filtered keys,
        	// while the getPKIds() calls further down return the full selection again.
        	List<Object> pkids = this.getPKIds();

        	//限制打印的数据不能超过5万张
			if(pkids.size()>50000){
				this.getView().showTipNotification(ResManager.loadKDString("批量打印最大支持5万张单据。", "AbstractPrint_41",BOS_NOTEPRINT, new Object[0]));
				return false;
			}

        	
        	// A report view may print without keys; any other view with no selected bill fails
        	// here with the message set on the result and shown as a tip.
        	boolean isNoPrintData = !isPrintReport && (pkids==null||pkids.size()==0);
        	if(isNoPrintData)
        	{
        		opResult.setSuccess(false);
        		opResult.setMessage(ResManager.loadKDString("没有数据需要打印.", "AbstractPrint_8",BOS_NOTEPRINT, new Object[0]));
        		this.getView().showTipNotification(ResManager.loadKDString("没有数据需要打印.", "AbstractPrint_8",BOS_NOTEPRINT, new Object[0]));
        		return false;
        	}
        	
        	// True when this call is the answer to an earlier confirmation; then the 100-bill
        	// prompt is not shown again.
        	boolean isConfirm = "MessageCallBackType".equals(this.getParameter().get("sourceName"));
        	
        	if(!isConfirm)
        	{//弹窗提示
        		// Example: previewing 150 bills asks once; printing 150 bills or previewing
        		// exactly 100 does not ask.
        		boolean isNeedCofirm = !isPrintReport && printTypes == PrintTypes.Preview
        				&& pkids.size() > 100;
        		if (isNeedCofirm) {
        			String confirmTip = ResManager.loadKDString("您选择的单据已经超过100张，打印可能会有较长时间等待，是否继续？", "AbstractPrint_9",BOS_NOTEPRINT, new Object[0]);
        			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("contentChange",this);
        			Map<String,String> operateOption = new HashMap<>();
        			// NotForCondition marks this confirmation as the size prompt, so the bill
        			// parameter condition is still checked on the confirmed call.
        			operateOption.put("CallBackType", "NotForCondition");
        			confirmCallBacks.setOperateOption(operateOption);
        			
        			this.getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, this.getConfirmTypes(),
        					confirmCallBacks);
        			return false;
        		}
        	}
        	
        	String callBackType = "";
        	if(this.getOption().getVariables().containsKey("CallBackType"))
        	{
        		callBackType = this.getOption().getVariableValue("CallBackType");
        	}
        	
        	String entityId = getEntityTypeId();
        	
        	// The bill parameter condition is checked on a first call and after the size prompt,
        	// but not after the partial-match prompt, which the ForCondition branch below handles.
        	if(!isConfirm||"NotForCondition".equals(callBackType))
        	{//校验是否满足打印条件
        		// printconditionvalue holds the serialized FilterCondition and printcondition its
        		// display name, which is inserted into the error message.
        		DynamicObject obj = ParameterReader.getBillParameter(entityId);
        		String printcondition = null;
        		String printconditionname = null;
        		if(obj!=null)
        		{
        			printcondition = obj.getString("printconditionvalue");
            		printconditionname = obj.getString("printcondition");
        		}
        		if(StringUtils.isNotBlank(printcondition))
        		{
        			FilterCondition filterCondition = (FilterCondition) SerializationUtils.fromJsonString(printcondition, FilterCondition.class);
        			MainEntityType dt = EntityMetadataCache.getDataEntityType(entityId);
        			FilterBuilder filterBuilder = new FilterBuilder(dt, filterCondition, true);
        			filterBuilder.buildFilter(true);
        			filterBuilder.buildFilter(true);
        			QFilter qfFormBillParameter = filterBuilder.getQFilter();
        			
        			if(qfFormBillParameter != null)
        			{
        				QFilter[] filters = new QFilter[2];
            			filters[0] = qfFormBillParameter;
            			// Restricting the condition query to the selected keys lets the number of
            			// loaded bills be compared with the selection size.
            			filters[1] = new QFilter(dt.getPrimaryKey().getName(), "in", pkids);
            		
            			Map<Object, DynamicObject> filterObjs = BusinessDataServiceHelper.loadFromCache(entityId, filters);
            			
            			// No selected bill meets the condition: the message is queued and the flow
            			// continues until the errorMsg check below stops it.
            			if (filterObjs.isEmpty())
            			{
            				errorMsg.append(String.format(ResManager.loadKDString("所选数据不符合%s打印条件，不允许打印。", "AbstractPrint_28",BOS_NOTEPRINT, new Object[0]),printconditionname));
            			}
            			else if(pkids.size()>filterObjs.size())
            			{
            				// Example: 10 bills selected and 7 match; the user is asked whether to
            				// print just the 7, and the answer returns with CallBackType
            				// ForCondition.
            				String confirmTip = ResManager.loadKDString("批量打印时，所选数据中存在部分数据不满足打印条件，将只打印满足打印条件的数据，请确认是否继续打印", "AbstractPrint_29",BOS_NOTEPRINT, new Object[0]);
            				ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("contentChange",this);
            				Map<String,String> operateOption = new HashMap<>();
                			operateOption.put("CallBackType", "ForCondition");
                			confirmCallBacks.setOperateOption(operateOption);
                			
            				this.getView().showConfirm(confirmTip, MessageBoxOptions.YesNo, this.getConfirmTypes(),
                					confirmCallBacks);
                			return false;
            			}
            			// Reached when every bill matches, or when none do, in which case pkids
            			// becomes empty.
            			pkids = filterObjs.values().stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());
        			}
        		}
        	}
        	
        	// After the user agreed to print only matching bills, the same condition query narrows
        	// pkids; this branch reads the bill parameter and its condition without null checks,
        	// so both must exist.
        	if("ForCondition".equals(callBackType))
        	{//筛选数据为满足打印条件的数据

        		DynamicObject obj = ParameterReader.getBillParameter(entityId);
        		String printcondition = obj.getString("printconditionvalue");
        		FilterCondition filterCondition = (FilterCondition) SerializationUtils.fromJsonString(printcondition, FilterCondition.class);
    			MainEntityType dt = EntityMetadataCache.getDataEntityType(entityId);
    			FilterBuilder filterBuilder = new FilterBuilder(dt, filterCondition, true);
    			filterBuilder.buildFilter(true);
    			filterBuilder.buildFilter(true);
    			QFilter qfFormBillParameter = filterBuilder.getQFilter();
    			QFilter[] filters = new QFilter[2];
    			filters[0] = qfFormBillParameter;
    			filters[1] = new QFilter(dt.getPrimaryKey().getName(), "in", pkids);
    			
    			Map<Object, DynamicObject> filterObjs = BusinessDataServiceHelper.loadFromCache(entityId, filters);
    			
    			pkids = filterObjs.values().stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());
        	}
        	// The newer print-condition mechanism takes over when configured for the entity and
        	// keys remain: result 0 stops the operation, 1 lets it proceed with its own jobs, and
        	// any other value falls through to the normal job building.
        	if (PrintConditionUtils.haveNewPrintCondition(entityId) && !pkids.isEmpty()) {
				// 获取打印配置
				Map<String, Object> printSetting = getPrintSetting();
				Object printerId = printSetting.get("printerid");
				// Direct printing through the newer mechanism needs a printer in the user setting;
				// other operation keys skip this check.
				if ("print".equals(this.getOperateKey()) && (printerId == null || StringUtils.isBlank(printerId))){
					this.getView().showTipNotification(ResManager.loadKDString("没有设置打印机，请在“打印”->“设置”中进行设置。", "AbstractPrint_6", BOS_NOTEPRINT, new Object[0]));
					return false;
				}
				Tuple<Integer, List<PrintJob>> result = PrintConditionUtils.newPrintCondition(this.getView(), entityId, this.getType(), pkids, printerId, showSelectPrintForm);
				List<PrintJob> jobs = result.item2;
				if(!CollectionUtils.isEmpty(jobs)){
					// Non-empty jobs replace printJobs even when the result falls through, in
					// which case buildPrintJobs below overwrites them.
					printJobs=jobs;
				}
				if (result.item1 == 0){
					return false;
				}else if(result.item1 == 1){
					return true;
				}
			}

			// Builds jobs for the possibly narrowed keys; the builders also fill errorMsg and
			// otherIds as side effects, which the checks below read.
			printJobs = buildPrintJobs(pkids);

			//打印时，批量打印，有不满足打印条件的数据，需要优先手动选择打印模板。
			if (!otherIds.isEmpty()) {
				// Bills that no advanced filter matched, with no 'other' template to catch them,
				// force the selection form; setting the flag also means afterInvokeOperation
				// writes no print log for this instance.
				showSelectPrintForm = true;
				showSelectPrintFormMethod();
				return false;
			}

        	// A job with a blank template, or no job at all, is reported as missing template setup
        	// only when no earlier message already explains the failure; mobile views get wording
        	// that points to the mobile print setting.
        	boolean hasEmptyTemplate = printJobs.stream().anyMatch(p -> StringUtils.isBlank(p.getTemplateId()));
        	if (errorMsg.length() == 0 && (hasEmptyTemplate || printJobs.isEmpty())) {
        		if (this.getView() instanceof IMobileView) {
        			errorMsg.append(ResManager.loadKDString("没有设置打印模板，请通过“打印设置”设置。", "AbstractPrint_3",BOS_NOTEPRINT, new Object[0]));
				} else {
					errorMsg.append(ResManager.loadKDString("没有设置打印模板，请在“打印”->“设置”中进行设置。", "AbstractPrint_4",BOS_NOTEPRINT, new Object[0]));
				}
            }
        	
        	if(errorMsg.length() == 0 )
        	{//校验所有打印对象所选模板是否存在
        		// Each distinct template id is checked once for existence; the first missing one
        		// adds a single message and ends the loop.
        		List<Object> tpls = printJobs.stream().map(pj -> pj.getTemplateId()).collect(Collectors.toList());
        		HashSet<Object> hash = new HashSet<>(tpls);
        		Iterator<Object> it = hash.iterator();
        		while (it.hasNext()) {
        			Object temp = it.next();
        			boolean isExist = isExistTplInManangeTool(temp);
        			if (!isExist) {
        				errorMsg.append(
        						ResManager.loadKDString("打印模板已被删除，请在“打印”->“设置”中重新设置。", "AbstractPrint_5",BOS_NOTEPRINT, new Object[0]));
        				break;
        			}
        		}
        	}

        	//直接打印时，需要获取所有打印对象所选打印机
        	if(errorMsg.length() == 0 && printTypes == PrintTypes.Print) 
        	{//校验是否存在没有设置打印机的打印对象
        		// Direct printing needs a printer id on every job; preview and export skip this
        		// check.
        		boolean hasEmptyPrinter = printJobs.stream().anyMatch(p -> StringUtils.isBlank(p.getPrinterId()));
        		if (hasEmptyPrinter) {
        			errorMsg.append(ResManager.loadKDString("没有设置打印机，请在“打印”->“设置”中进行设置。", "AbstractPrint_6",BOS_NOTEPRINT, new Object[0]));
        		}
        	}

            if(errorMsg.length() == 0){
            }
        	// Single exit for all queued errors: the result is marked failed, gets the text as its
        	// message, and the same text is shown as a tip.
        	if (errorMsg.length() > 0) {
        		opResult.setSuccess(false);
        		opResult.setMessage(errorMsg.toString());
                this.getView().showTipNotification(errorMsg.toString());
                return false;
            }
			// Uses the full selection again, so the check below applies only when exactly one bill
			// was selected.
			List<Object> pkIds = getPKIds();
			if(pkIds.size() == 1&&(this instanceof Print || this instanceof PrintPreview  || this instanceof XlsPrint)) {
				// One bill matched by several advanced filters: the user picks a template instead
				// of printing it once per match.
				if(matchFilterTemplateId.size() > 1){
					//验证通过了，但是可以根据多个条件匹配成功，让用户去选打印模板。
					this.showSelectPrintFormMethod(true);
					return false;
				}
			}
        }
        else 
        {
        	//直接调用选择打印模板界面
        	this.showSelectPrintFormMethod();
        }
        // Any path that reaches here with an unsuccessful result calls doFailCheckRight, logs the
        // refusal and stops; otherwise the operation proceeds.
        if (!opResult.isSuccess()) {
        	doFailCheckRight(opResult);
			opResult.setSuccess(false);
			getOperateLog().info("FormOperate.beforeInvokeOperation: no right return");
            return false;
        }
        
        return true;
    }
	
	 @Override
	protected void afterInvokeOperation(OperationResult opResult) {
		if(opResult.isSuccess() && !this.showSelectPrintForm)
        {
        	boolean isContainBillType = this.isContainBillType();
            if(isContainBillType)
        	{
                writePrintLog(printJobs);
        	}
        }
        super.afterInvokeOperation(opResult);
    }

	/**
     * 识别当前窗体是否为动态表单
     *
     * @return
     */
    private boolean isDynamicForm() {
        // Any view that is not a list, report, mobile or bill view counts as a dynamic form.
        boolean isDynamicForm = false;
        if (this.getView() instanceof IListView) {//列表
            isDynamicForm = false;
        } else if (this.getView() instanceof IReportView) {//报表
            isDynamicForm = false;
        } else if (this.getView() instanceof IMobileView) {//移动端
            isDynamicForm = false;
        } else if (this.getView() instanceof IBillView) {//单据
            isDynamicForm = false;
        } else {
            isDynamicForm = true;
        }
        return isDynamicForm;
    }
    
    /**
     * 
     * 获取选择的打印对象,并分组根据打印模板进行分组
     * @param pkids
     * @return
     */
	private List<PrintJob> buildPrintJobs(List<Object> pkids) {

		// Source priority: mobile views use the mobile setting, reports the default template,
		// other views the user setting when one exists, else the enabled printing scheme, else
		// bill-type and form defaults.
		List<PrintJob> myjobs;
    	if(this.getView() instanceof IMobileView) {
    		myjobs = buildPrintJobsForMobile(pkids);
    	}
        else if(this.getView() instanceof IReportView) {
        	myjobs = buildRptPrintJobs();
        }
        else {
            boolean isExistUserSetting = isExistUserSetting();
            if (isExistUserSetting) {//查询用户设置
                myjobs = buildPrintJobsForPC(pkids);
            } else {//查询打印设置表
                DynamicObject scheme = this.getEnableScheme();
                if (scheme != null) {//存在启用方案
                    myjobs = this.buildJobsByScheme(pkids, scheme);
                } else {//正常处理
                    myjobs = this.buildJobsByDefault(pkids);
                }
            }
        }
	    
	    //进行打印对象的分组及排序
	    return PrintOperationHelper.sortAndMergeJobs(pkids, myjobs);
    }

    /**
     * 判断是否用户存在打印设置
     *
     * @return
     */
    private boolean isExistUserSetting() {
        // The user setting counts when it has a non-blank templateid, a non-empty basesetting, or
        // an advanced list with at least one enabled item; each test runs only when the earlier
        // ones failed.
        boolean isExistUserSetting = false;
        Map<String, Object> printSetting = this.getPrintSetting();
        if (printSetting.containsKey(TEMPLATEID) && StringUtils.isNotBlank(printSetting.get(TEMPLATEID))) {
            isExistUserSetting = true;
        }
        if (!isExistUserSetting && printSetting.containsKey(BASESETTING)) {
            Object baseSetting = printSetting.get(BASESETTING);
            if (!ObjectUtils.isEmpty(baseSetting))
                isExistUserSetting = true;
        }
        if (!isExistUserSetting && printSetting.containsKey(COMPLEXSETTING)) {
            Object complexSetting = printSetting.get(COMPLEXSETTING);
            if (!ObjectUtils.isEmpty(complexSetting)) {
                List<ComplexSettingItem> objs;
                // complexsetting may be stored as a JSON string or as parsed structures; the
                // latter are serialized back to JSON so both forms become ComplexSettingItem
                // lists.
                if (complexSetting instanceof String) {
                    objs = SerializationUtils.fromJsonStringToList(complexSetting.toString(), ComplexSettingItem.class);
                } else {
                    objs = SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(complexSetting),
                            ComplexSettingItem.class);
                }
                isExistUserSetting = objs.stream().anyMatch(ComplexSettingItem::isEnable);
            }
        }
        return isExistUserSetting;
    }
	
	/**
     * 
     * 构建报表打印对象
     * @return
     */
	private List<PrintJob> buildRptPrintJobs() {
		
		// A report prints as one job keyed by the page id, without bill ids, using the default
		// printer and template; a blank template adds neither job nor message, and the caller then
		// reports the missing template.
		List<PrintJob> mjobs = new ArrayList<>();
    	String caption = "";
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		FormConfig fc = formShowParameter.getFormConfig();
		if (fc != null && fc.getCaption() != null) {
			caption = fc.getCaption().getLocaleValue();
		}
    	
    	Object defaultPrinter = this.getDefaultPrinter();
		Object defaultTemplateId = this.getDefaultTemplateId();
		if (StringUtils.isNotBlank(defaultTemplateId)) {
			// The default template id is cast to String, so the stored value must be a string;
			// only status 1 builds the job, while 0, 2 and 3 each add their own message.
			int result = getTtplInManangeToolisenable((String) defaultTemplateId);
			if (0 == result) {
				errorMsg.append(ResManager.loadKDString("当前模板已被删除，请到【打印设置】重新选择模板", "AbstractPrint_10",BOS_NOTEPRINT, new Object[0]));
			} else if (2 == result) {
				errorMsg.append(ResManager.loadKDString("当前模板已为禁用状态，请到【打印设置】重新选择模板", "AbstractPrint_11",BOS_NOTEPRINT, new Object[0]));
			} else if(3 == result){
				errorMsg.append(ResManager.loadKDString("当前单据设置的打印模板无权限，请到【打印设置】重新选择模板。", "AbstractPrint_40",BOS_NOTEPRINT, new Object[0]));
			} else {
				PrintJob jb = new PrintJob(this.getView().getPageId(),this.getEntityTypeId());
				jb.setPrinterId(defaultPrinter);
				jb.setTemplateId(defaultTemplateId);
				jb.setName(caption);
				mjobs.add(jb);
	        }
		}
		
		return mjobs;
    }
    
    /**
     * 
     * 构建移动端打印对象
     * @param pkids
     * @return
     */
	private List<PrintJob> buildPrintJobsForMobile(List<Object> pkids) {
		// One mobile job holds every key; if the user has no stored setting but a preference
		// scheme is enabled, the scheme builds the jobs instead.
		List<PrintJob> mjobs = new ArrayList<>();
    	Map<String, Object> printSetting = this.getPrintSetting();
		if (printSetting != null) {
			Object defaultPrinter = printSetting.get("printerid");
			Object defaultTemplate = printSetting.get("template");
			Object defaultTemplateId = printSetting.get("templateid");
			Object selectTpl = printSetting.get("selecttpl");
			
			//缺少打印方案中是否配置
			DynamicObject schme = this.getEnableScheme();
			if(printSetting.isEmpty() && schme != null) {
				return this.buildJobsByScheme(pkids, schme);
			}
			
			// Template fallback: templateid, else the template number from template or selecttpl
			// converted to a form metadata id; unlike the PC path, the resulting template's status
			// is not checked here.
			if (StringUtils.isBlank(defaultTemplateId)) {
				if (StringUtils.isBlank(defaultTemplate)) {
					defaultTemplate = selectTpl;
				}
				if (StringUtils.isNotBlank(defaultTemplate)) {
					// 模板编码转模板id
					Object templateId = MetadataDao.getIdByNumber(defaultTemplate.toString(), MetaCategory.Form);
					defaultTemplateId = templateId;
				}
			}

			String caption = "";
			FormShowParameter formShowParameter = this.getView().getFormShowParameter();
			FormConfig fc = formShowParameter.getFormConfig();
			if (fc != null && fc.getCaption() != null) {
				caption = fc.getCaption().getLocaleValue();
			}
			
			PrintJob jb = new PrintJob(this.getView().getPageId(),this.getEntityTypeId());
			jb.setBillIds(pkids);
			jb.setPrinterId(defaultPrinter);
			jb.setTemplateId(defaultTemplateId);
			jb.setName(caption);
			mjobs.add(jb);
		}
		return mjobs;
    	
    }

    /**
     * 构建PC端打印对象
     * 
     * @param pkids
     * @return
     */
	private List<PrintJob> buildPrintJobsForPC(List<Object> pkids) {
		// PC jobs come from advanced filter settings when any item is enabled, otherwise from
		// per-bill-type settings when a basesetting exists, and finally from one default template
		// covering all printable bills.
		List<PrintJob> pcJobs = new ArrayList<>();
		
		Map<String, Object> printSetting = this.getPrintSetting();
		// 获取配置
		Object defaultPrinter = printSetting.get(PRINTERID);
		Object defaultTemplateId = printSetting.get(TEMPLATEID);
		Object defaultTemplate = printSetting.get(TEMPLATE);
		Object selectTpl = printSetting.get("selecttpl");
		Object complexSettingJson = printSetting.get(COMPLEXSETTING);
		Object baseSetting = printSetting.get(BASESETTING);

		boolean hasEnableComplexSetting = false;
		List<ComplexSettingItem> objs = new ArrayList<>();
		if (!ObjectUtils.isEmpty(complexSettingJson)) {
			if (complexSettingJson instanceof String) {
				objs = SerializationUtils.fromJsonStringToList(complexSettingJson.toString(), ComplexSettingItem.class);
			} else {
				objs = SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(complexSettingJson),
						ComplexSettingItem.class);
			}
			hasEnableComplexSetting = objs.stream().anyMatch(p -> p.isEnable());
		}
		//数据存在高级设置
		if (hasEnableComplexSetting) {
			// 获取有效的设置启用项
			List<ComplexSettingItem> availableFilterSetting = objs.stream()
					.filter(p -> p.isEnable() && StringUtils.isNotBlank(p.getFiltertemplateid())).collect(Collectors.toList());
			// Enabled items without a template are dropped; if every enabled item lacks one, the
			// advanced-settings message is queued instead.
			if(!availableFilterSetting.isEmpty()) {
				// 根据过滤条件预过滤，并生成打印机、模板和单据主键
				pcJobs = getPrintJobByFilter(pkids, availableFilterSetting,null);
				// No job from the filters and no earlier error: the message depends on whether an
				// 'other' item (filtertype 2) exists and lacks a template. The 'other' item is
				// searched among all items, enabled or not.
				if (pcJobs.isEmpty()) {
					if (errorMsg.length() == 0) {
						Optional<ComplexSettingItem> other = objs.stream().filter(o -> (o.getFiltertype() == 2)).findFirst();
						if(other.isPresent()) {
							ComplexSettingItem item = other.get();
							if(StringUtils.isBlank(item.getFiltertemplateid())) {
								errorMsg.append(
										ResManager.loadKDString("所选单据不符合过滤条件， 并且类型为【其它】的条件没有设置打印模板。请检查单据或重新设置【打印设置】。", "AbstractPrint_12",BOS_NOTEPRINT, new Object[0]));
							}else {
								errorMsg.append(
										ResManager.loadKDString("所选单据不符合过滤条件，已被过滤。请检查单据或打印设置。", "AbstractPrint_13",BOS_NOTEPRINT, new Object[0]));
							}
						}
						else {
							errorMsg.append(
									ResManager.loadKDString("所选单据不符合过滤条件，已被过滤。请检查单据或打印设置。", "AbstractPrint_13",BOS_NOTEPRINT, new Object[0]));
						}
					}
				}
			}else {
				errorMsg.append(
						ResManager.loadKDString("已启用打印的高级设置，但未设置打印模板，请到【打印设置】-【高级】中重新设置。", "AbstractPrint_14",BOS_NOTEPRINT, new Object[0]));
			}
		} else {
			// Bill-type matching needs a basesetting and a bill type field; errors from the
			// print-condition step end the PC path with no jobs, and an empty match falls through
			// to the default template.
			if (!ObjectUtils.isEmpty(baseSetting)) {
				boolean isContainBillType = this.isContainBillType();
				if (isContainBillType) {
					List<Object> printenablePKIds = this.getPrintenablePKIds();
					if (errorMsg.length() != 0) {
						return pcJobs;
					}
					if(!printenablePKIds.isEmpty()) {
						pcJobs = this.getPrintJobByBillType(printenablePKIds);
					}
					if (!pcJobs.isEmpty()) {
						return pcJobs;
					}
				}
			}
			// Same fallback as the mobile path: templateid, else the template or selecttpl number
			// converted to an id.
			if (StringUtils.isBlank(defaultTemplateId)) {
				if (StringUtils.isBlank(defaultTemplate)) {
					defaultTemplate = selectTpl;
				}
				if (StringUtils.isNotBlank(defaultTemplate)) {
					// 模板编码转模板id
					Object templateId = MetadataDao.getIdByNumber(defaultTemplate.toString(), MetaCategory.Form);
					defaultTemplateId = templateId;
				}
			}
			if (StringUtils.isNotBlank(defaultTemplateId)) {
				// Only status 1 builds a job; the deleted and disabled messages are added only
				// while errorMsg is empty, the no-permission message always.
				int result = getTtplInManangeToolisenable((String) defaultTemplateId);
				if (result == 1) {// 确认模板是否可用
					String caption = "";
					FormShowParameter formShowParameter = this.getView().getFormShowParameter();
					FormConfig fc = formShowParameter.getFormConfig();
					if (fc != null && fc.getCaption() != null) {
						caption = fc.getCaption().getLocaleValue();
					}
					// The job's bills are recomputed by getPrintenablePKIds from the full
					// selection instead of taken from pkids.
					List<Object> printenablePKIds = this.getPrintenablePKIds();
					
					PrintJob jb = new PrintJob(this.getView().getPageId(), this.getEntityTypeId());
					jb.setBillIds(printenablePKIds);
					jb.setPrinterId(defaultPrinter);
					jb.setTemplateId(defaultTemplateId);
					jb.setName(caption);
					pcJobs.add(jb);
				} else if (result == 0) {
					if (errorMsg.length() == 0)
						errorMsg.append(
								ResManager.loadKDString("当前模板已被删除，请到【打印设置】重新选择模板", "AbstractPrint_15",BOS_NOTEPRINT, new Object[0]));
				} else if (3 == result) {
					errorMsg.append(
							ResManager.loadKDString("当前单据设置的打印模板无权限，请到【打印设置】重新选择模板。", "AbstractPrint_40",BOS_NOTEPRINT, new Object[0]));
				} else {
					if (errorMsg.length() == 0)
						errorMsg.append(
								ResManager.loadKDString("当前模板已为禁用状态，请到【打印设置】重新选择模板", "AbstractPrint_16",BOS_NOTEPRINT, new Object[0]));
				}
			}
		}
		return pcJobs;
    }

    /**
     * Every filter job gets the user's default printer.
     */
    private List<PrintJob> getPrintJobByFilter(List<Object> pkids,List<ComplexSettingItem> objs,Map<String, Object> wfParams){
    	return getPrintJobByFilter(pkids,objs,wfParams,this.getDefaultPrinter());
    }
    
    /**
     * 根据过滤条件预过滤，并生成 打印机、模板和单据主键
     * 
     * @param pkids
     * @param objs
     * @param wfParams
     * @param defaultPrinter
     * @return
     */
    private List<PrintJob> getPrintJobByFilter(List<Object> pkids, List<ComplexSettingItem> objs,
 		   Map<String, Object> wfParams,Object defaultPrinter) {
		// Each enabled conditional item (filtertype 1 with a non-blank condition) yields one job
		// with the bills its condition matches, so a bill matched by two items lands in two jobs.
		// The first 'other' item then takes every bill no job covers; without one, those bills go
		// to otherIds.
		List<PrintJob> fJobs = new ArrayList<>();
		
    	String caption = "";
    	FormShowParameter formShowParameter = this.getView().getFormShowParameter();
    	FormConfig fc = formShowParameter.getFormConfig();
    	if (fc != null && fc.getCaption() != null) {
			caption = fc.getCaption().getLocaleValue();
		}

        String entityTypeId = getEntityTypeId();
		MainEntityType dt = EntityMetadataCache.getDataEntityType(entityTypeId);
		for(Iterator<ComplexSettingItem> iterator = objs.iterator(); iterator.hasNext();) {
			ComplexSettingItem item = iterator.next();
			if(StringUtils.isNotBlank(item.getFiltercondition()) && item.getFiltertype() == 1) {
				int result = 1;
				// Status is read from templateStatusMap first, so a template shared by several
				// items is queried once; a bad status adds a message and skips the item.
				if (templateStatusMap.containsKey(item.getFiltertemplateid())) {
					result = templateStatusMap.get(item.getFiltertemplateid());
				} else {
					result = this.getTtplInManangeToolisenable(item.getFiltertemplateid());
					templateStatusMap.put(item.getFiltertemplateid(), result);
				}

				if (0 == result) {
					errorMsg.append(
							ResManager.loadKDString("当前条件设置的打印模板已被删除，请到【打印设置】重新选择模板", "AbstractPrint_19",BOS_NOTEPRINT, new Object[0]));
					continue;
				} else if (2 == result) {
					errorMsg.append(
							ResManager.loadKDString("当前条件设置的打印模板为禁用状态，请到【打印设置】重新选择模板", "AbstractPrint_21",BOS_NOTEPRINT, new Object[0]));
					continue;
				} else if(3 == result){
                    errorMsg.append(ResManager.loadKDString("当前单据设置的打印模板无权限，请到【打印设置】重新选择模板。", "AbstractPrint_40",BOS_NOTEPRINT, new Object[0]));
                    continue;
                }

				FilterCondition filterCondition =  null;
				// The condition may be a JSON string or a structure; the latter is turned into
				// JSON and read back as a FilterCondition.
				if(item.getFiltercondition() instanceof String) {
					filterCondition = (FilterCondition) SerializationUtils.fromJsonString(item.getFiltercondition().toString(),
							FilterCondition.class);
				}
				else {
				  filterCondition = (FilterCondition) SerializationUtils.fromJsonString(
						SerializationUtils.toJsonString(item.getFiltercondition()),
						FilterCondition.class);
				}
				FilterBuilder filterBuilder = new FilterBuilder(dt, filterCondition, true);
				// Time and user services from the view are given to the builder before the filter
				// is built.
				filterBuilder.setTimeService( (ITimeService)this.getView().getService(ITimeService.class));
				filterBuilder.setUserService( (IUserService)this.getView().getService(IUserService.class));
				filterBuilder.buildFilter(true);
				
				String pkName = dt.getPrimaryKey().getName();
				QFilter[] filters = new QFilter[2];
				filters[0] = filterBuilder.getQFilter();
				filters[1] = new QFilter(pkName, "in", pkids);

				// The loaded map's keys are the matching primary keys. Example: 5 bills selected
				// and 3 match; the job gets those 3 bills, the template is recorded as matched
				// and, since 3 is less than 5, also as not covering every bill.
				Map<Object, DynamicObject> filterObjs = BusinessDataServiceHelper.loadFromCache(entityTypeId, filters);
				if (filterObjs.size() > 0) {
					//构建打印对象
					PrintJob jb = new PrintJob(this.getView().getPageId(),this.getEntityTypeId());
					List<Object> pkIds = new ArrayList<>(filterObjs.keySet());
					jb.setBillIds(pkIds);
					jb.setPrinterId(defaultPrinter);
					jb.setTemplateId(item.getFiltertemplateid());
					jb.setName(caption);
					jb.setWorkFlowParams(wfParams);
					fJobs.add(jb);
					matchFilterTemplateId.add(item.getFiltertemplateid());
				}
				if(filterObjs.size() < pkids.size()){
					invisibleFilterTemplateId.add(item.getFiltertemplateid());
                }
				
			}
		}
		// Only the first filtertype 2 item counts, found among all items passed in.
		Optional<ComplexSettingItem> other = objs.stream().filter(o1 -> (o1.getFiltertype() == 2)).findFirst();
		if(other.isPresent()) {
			ComplexSettingItem item = other.get();
			if(StringUtils.isNotBlank(item.getFiltertemplateid())) {
				int result = 1;
				if (templateStatusMap.containsKey(item.getFiltertemplateid())) {
					result = templateStatusMap.get(item.getFiltertemplateid());
				} else {
					result = this.getTtplInManangeToolisenable(item.getFiltertemplateid());
					templateStatusMap.put(item.getFiltertemplateid(), result);
				}

				if (0 == result) {
					errorMsg.append(
							ResManager.loadKDString("当前条件设置的打印模板已被删除，请到【打印设置】重新选择模板", "AbstractPrint_19",BOS_NOTEPRINT, new Object[0]));
				} else if (2 == result) {
					errorMsg.append(
							ResManager.loadKDString("当前条件设置的打印模板为禁用状态，请到【打印设置】重新选择模板", "AbstractPrint_21",BOS_NOTEPRINT, new Object[0]));
                } else if(3 == result){
                    errorMsg.append(ResManager.loadKDString("当前单据设置的打印模板无权限，请到【打印设置】重新选择模板。", "AbstractPrint_40",BOS_NOTEPRINT, new Object[0]));
				} else {
					// Collects, in selection order, bills absent from every earlier job; e.g.
					// bills A, B and C with a job holding only A give an 'other' job with B and C.
					List<Object> otherMatchIds = new ArrayList<>();
					for (int i = 0; i < pkids.size(); i++) {
						Object id = pkids.get(i);
						boolean isMatch = fJobs.stream().anyMatch(p -> p.getBillIds().contains(id));
						if(!isMatch) {
						    otherMatchIds.add(id);
                        }
					}
					if(!otherMatchIds.isEmpty()) {
						//构建打印对象
						PrintJob jb = new PrintJob(this.getView().getPageId(),this.getEntityTypeId());
						jb.setBillIds(otherMatchIds);
						jb.setPrinterId(defaultPrinter);
						jb.setTemplateId(item.getFiltertemplateid());
						jb.setName(caption);
						fJobs.add(jb);
					}
				}
			}
		}
		else{
			// Without an 'other' item, uncovered bills are appended to otherIds, which makes
			// beforeInvokeOperation open the template selection form.
			for (int i = 0; i < pkids.size(); i++) {
				Object id = pkids.get(i);
				boolean isMatch = fJobs.stream().anyMatch(p -> p.getBillIds().contains(id));
				if(!isMatch) {
					otherIds.add(id);
				}
			}
		}
		return fJobs;
    }
    
	/**
	 *  按单据类型设置的模板，获取不同的模板id并分组
	 *  
	 * @param pkids--当前单据类型的单据集合主键值
	 * @return
	 */
	private List<PrintJob> getPrintJobByBillType(List<Object> pkids) {
		// Each bill gets a template from the user setting for its bill type, else the bill type
		// default, else getDefaultTemplateId(); bills with a usable template are grouped so each
		// template yields one job, without a printer id.
		List<PrintJob> bJobs = new ArrayList<>(10);
  
		Map<String, Object> printSetting = this.getPrintSetting();		   
		// The matcher shares billTypeObjCache and billidToBillTypeId, which getPrintenablePKIds
		// and isBillPrintenable filled before this call.
		PrintTemplateMatcher printTemplateMatcher = new PrintTemplateMatcher(printSetting, billTypeObjCache,
				billidToBillTypeId, true);
		
		Map<Object,List<Object>> tplBillIdMap=new HashMap<>(16);
		for (Object pkid : pkids) {
			Object templateId = printTemplateMatcher.getTemplateBySetting(pkid);
			if (StringUtils.isBlank(templateId)) {
				templateId = printTemplateMatcher.getTemplateByDefault(pkid);
			}
			if (StringUtils.isBlank(templateId)) {
				// 从用户配置上获取模板id 如果都没有设置，则从打印设置里重新获取一次默认模板
				templateId = this.getDefaultTemplateId();
			}

			// A bill that finds no template anywhere is left out of every job without a message.
			if(StringUtils.isNotBlank(templateId)) {
                int result = 1;
				// Statuses are cached by template id, but a bad status appends its message once
				// per bill using that template, so three bills on a disabled template add it three
				// times.
				if (templateStatusMap.containsKey(templateId)) {
					result = templateStatusMap.get(templateId);
				} else {
					result = this.getTtplInManangeToolisenable((String) templateId);
					templateStatusMap.put((String) templateId, result);
				}
				
				if (0 == result) {
					errorMsg.append(
							ResManager.loadKDString("当前单据类型设置的打印模板已被删除，请到【打印设置】重新选择模板", "AbstractPrint_22",BOS_NOTEPRINT, new Object[0]));
				} else if (2 == result) {
					errorMsg.append(
							ResManager.loadKDString("当前单据类型设置的打印模板为禁用状态，请到【打印设置】重新选择模板", "AbstractPrint_23",BOS_NOTEPRINT, new Object[0]));
				} else if(3 == result){
                    errorMsg.append(ResManager.loadKDString("当前单据设置的打印模板无权限，请到【打印设置】重新选择模板。", "AbstractPrint_40",BOS_NOTEPRINT, new Object[0]));
				} else {
					if (tplBillIdMap.containsKey(templateId)) {
						tplBillIdMap.get(templateId).add(pkid);
					} else {
						List<Object> pks = new ArrayList<>();
						pks.add(pkid);
						tplBillIdMap.put(templateId, pks);
					}
				}

			}
		    
		}
		
		String caption = "";
    	FormShowParameter formShowParameter = this.getView().getFormShowParameter();
    	FormConfig fc = formShowParameter.getFormConfig();
    	if (fc != null && fc.getCaption() != null) {
			caption = fc.getCaption().getLocaleValue();
		}
        // Job order follows HashMap iteration, not bill order; buildPrintJobs passes the result to
        // PrintOperationHelper.sortAndMergeJobs afterwards.
        for(Map.Entry<Object,List<Object>> entry : tplBillIdMap.entrySet()) {
        	//构建打印对象
         	 PrintJob jb = new PrintJob(this.getView().getPageId(),this.getEntityTypeId());
         	 jb.setBillIds(entry.getValue());
         	 jb.setTemplateId(entry.getKey());
        	 jb.setName(caption);
        	 bJobs.add(jb);
        }		
		return bJobs;
	}
	
	/**
	 * Form id for the user setting key: the entity id for mobile views, the bill form id for
	 * lists, the shown form id otherwise; mobile views must be shown with a
	 * MobileBillShowParameter for the cast to succeed.
	 */
	protected String getFormId() {
    	String id = this.getView().getFormShowParameter().getFormId();
    	if(this.getView() instanceof IMobileView) {
    		MobileBillShowParameter mo = (MobileBillShowParameter) this.getView().getFormShowParameter();
    		id = mo.getFormConfig().getEntityTypeId();
    	}else if(this.getView() instanceof IListView) {
    	    id =   ((ListView)this.getView()).getBillFormId() ;
    	}
    	
    	return id;
    }
	
    protected String getEntityTypeId() {
    	// Starts from the form config's entity id; mobile views take it from the mobile show
    	// parameter and lists from the ListView.
    	String entityTypeId = this.getView().getFormShowParameter().getFormConfig().getEntityTypeId();
    	if(this.getView() instanceof IMobileView) {
    		MobileBillShowParameter mo = (MobileBillShowParameter) this.getView().getFormShowParameter();
    		entityTypeId = mo.getFormConfig().getEntityTypeId();
    	}else if(this.getView() instanceof IListView) {
    	    entityTypeId =   ((ListView)this.getView()).getEntityTypeId();
    	}
    	
    	return entityTypeId;
    }

    /**
     * Collects distinct bill ids across all jobs, so a bill in two jobs is passed once; null jobs
     * do nothing.
     */
    protected void updatePrintCountField(List<PrintJob> jobs) {
    	if (jobs == null) {
			return;
		}
		String formId = this.getEntityTypeId();
		Set<Object> billIds = new HashSet<>(16);
		for (PrintJob job : jobs) {
			billIds.addAll(job.getBillIds());
		}
		PrintOperationHelper.updatePrintCountField(formId, billIds.stream().collect(Collectors.toList()));
	}
    
    /**
     * True only for list and bill views whose entity declares a bill type field; every other view
     * gives false.
     */
    protected boolean isContainBillType() {
    	IFormView view = this.getView();
    	BillEntityType billDT = null;
        if (view instanceof IListView) {
            String billFormId = ((ListView)view).getEntityTypeId();
            billDT = (BillEntityType) EntityMetadataCache.getDataEntityType(billFormId);
            return StringUtils.isNotBlank(billDT.getBillType()) ? true : false;
        }
        else if(view instanceof IBillView) {
        	billDT = (BillEntityType) view.getModel().getDataEntityType();
        	return StringUtils.isNotBlank(billDT.getBillType()) ? true : false;
        }
        
        return false;
    }
    
    /**
     * 获取选择单据打印条件通过的主键
	 * @return
	 */
	protected List<Object> getPrintenablePKIds(){
    	// With a bill parameter print condition, returns the selected bills matching it and
    	// records their bill types. Otherwise, when the entity has status and type fields, list
    	// and bill views check each bill against its bill type rules; without those fields all
    	// selected keys are returned.
    	IFormView view = this.getView();
    	List<Object> printEnableIds = new ArrayList<Object>();
    	String entityTypeId = getEntityTypeId();
    	BillEntityType billDT = (BillEntityType) EntityMetadataCache.getDataEntityType(entityTypeId);
    	String billTypeFieldKey = billDT.getBillType();
    	String billStatusFieldKey = billDT.getBillStatus();
    	DynamicObject obj = ParameterReader.getBillParameter(entityTypeId);
		String printcondition = null;
		if(obj!=null)
		{
			printcondition = obj.getString("printconditionvalue");
		}
		if(StringUtils.isNotBlank(printcondition))
		{//校验是否满足打印条件
			FilterCondition filterCondition = (FilterCondition) SerializationUtils.fromJsonString(printcondition, FilterCondition.class);
			MainEntityType dt = EntityMetadataCache.getDataEntityType(entityTypeId);
			FilterBuilder filterBuilder = new FilterBuilder(dt, filterCondition, true);
			filterBuilder.buildFilter(true);
			QFilter qfFormBillParameter = filterBuilder.getQFilter();
			
			if(qfFormBillParameter != null)
			{
				QFilter[] filters = new QFilter[2];
    			filters[0] = qfFormBillParameter;
    			// Filters the full selection from getPKIds(), not a narrowed list from a caller.
    			filters[1] = new QFilter(dt.getPrimaryKey().getName(), "in", this.getPKIds());
    		
    			Map<Object, DynamicObject> filterObjs = BusinessDataServiceHelper.loadFromCache(entityTypeId, filters);
    			
    			printEnableIds = filterObjs.values().stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());
    			
    			Iterator<Map.Entry<Object,DynamicObject>> filterObjsIt = filterObjs.entrySet().iterator();
            	while (filterObjsIt.hasNext())
            	{
            		Map.Entry<Object,DynamicObject> entry = filterObjsIt.next();
            		Object key = entry.getKey();
            		DynamicObject dynamicObject = entry.getValue();
            		if (StringUtils.isNotBlank(billTypeFieldKey))
            		{
            			DynamicObject billType = dynamicObject.getDynamicObject(billTypeFieldKey);
                    	if (billType != null)
                    	{
                    		// The bill type key is parsed from its text form into a Long for
                    		// billidToBillTypeId.
                    		this.billidToBillTypeId.put(key,Long.parseLong(billType.getPkValue().toString()));
                    	}
            		}
            	}
            	// With a print condition the bill type rules for audit and print count are not
            	// applied.
            	return printEnableIds;
			}
		}
		if(StringUtils.isNotBlank(billStatusFieldKey)&&StringUtils.isNotBlank(billTypeFieldKey))
    	{
    		if(view instanceof IListView)
    		{
    			// Statuses come from one query over the selection; bills with a blank status have
    			// no entry and are checked with a null status.
    			Map<Object, String> pkStatusMap = getBillPkAndStatusMap(billStatusFieldKey);
    			//从列表获取打印状态 billStatus 单据状态
    			ListSelectedRowCollection selectedRows = ((IListView) view).getSelectedRows();
    			//单据编号集合
    			Set<String> billNos = new HashSet();
    			Set<Object> pks = new HashSet<>();
    			for (ListSelectedRow listSelectedRow : selectedRows) {
    				//单据主键
    				Object pkValue = listSelectedRow.getPrimaryKeyValue();
    				//单据类型id
    				Long	billTypeId = listSelectedRow.getBillTypeID();
    				String billStatus = pkStatusMap.get(pkValue);
    				String billNo = listSelectedRow.getBillNo();
    				//过滤重复的主键
    				if(pks.contains(pkValue)){
    					continue;
					}
					// The first row for a key decides; later rows with the same key, such as
					// several entry rows of one bill, are skipped.
					pks.add(pkValue);
    				//是否可以被打印
    				if (billTypeId ==null || isBillPrintenable(billTypeId,billStatus,pkValue,billNo)){
						// Rows without a bill type id are printable without further checks.
						if(!printEnableIds.contains(pkValue)) {
							printEnableIds.add(pkValue);
						}
    				}
    					
    				billNos.add(billNo);
			    }

				//增加单据类型无效提示
				this.addUnEnableBillTypeTips();
    				            		
    		}
    		else if(view instanceof IBillView)
        	{
    			// For a bill view a missing bill type or blank status makes the bill printable;
    			// otherwise isBillPrintenable decides.
    			String billStatus = "";
    			String billNo = "";
    			if(StringUtils.isNotBlank(billStatusFieldKey))
    			{
    				billStatus = (String) view.getModel().getValue(billStatusFieldKey);
    				billNo = (String) view.getModel().getValue(billDT.getBillNo());
    			}
    			DynamicObject billTypeObj = (DynamicObject) view.getModel().getValue(billTypeFieldKey);
    			
    			if ((billTypeObj== null) || StringUtils.isBlank(billStatus)||isBillPrintenable((Long)billTypeObj.getPkValue(),billStatus,view.getModel().getDataEntity().getPkValue(),billNo))
    			{
    				printEnableIds.add(view.getModel().getDataEntity().getPkValue());
    			}

				this.addUnEnableBillTypeTips();
        	}
    	}
    	else{
			// Entities without a status or type field skip the bill type rules and print the whole
			// selection.
			printEnableIds = this.getPKIds();
		}
		return printEnableIds;
    }

	private void addUnEnableBillTypeTips() {
		//增加单据类型无效提示
		if(!unEnableBillType.isEmpty())
		{
			// Names of disabled bill types are joined with a full-width comma into one message;
			// since it goes into errorMsg, a disabled type fails the print.
			this.errorMsg.append(String.format(ResManager.loadKDString("单据类型%s已经被禁用。", "AbstractPrint_42",BOS_NOTEPRINT, new Object[0]),StringUtils.join(unEnableBillType.toArray(),"，" )));
		}
	}

	/**
     * 从列表视图或单据视图获取Map<单据主键,单据类型Id>
     * @param view
     * @return
     */
    protected Map<Object, Long> getBillPKidsAndBillType(IFormView view)
    {
    	// List views map each selected row's key to its bill type id, with later rows for the same
    	// key overwriting earlier ones; bill views map the single bill, with a null type when the
    	// field or value is missing; other views give an empty map.
    	Map<Object, Long> billTypeAndPkids = new HashMap<>(135);
    	// 根据视图类型进行判断
        if (view instanceof IListView) {//列表
        	//从列表获取当前单据类型的单据集合
            ListSelectedRowCollection selectedRows = ((IListView) view).getSelectedRows();
            for (ListSelectedRow listSelectedRow : selectedRows) {
            	billTypeAndPkids.put(listSelectedRow.getPrimaryKeyValue(), (Long) listSelectedRow.getBillTypeID());
			}
        }
        else if(view instanceof IBillView)
        {
        	BillEntityType billDT = (BillEntityType) view.getModel().getDataEntityType();
        	String billTypeFieldKey = billDT.getBillType();
        	Long billTypeId = null;
        	if(StringUtils.isNotBlank(billTypeFieldKey))
        	{
        		DynamicObject billTypeObj = (DynamicObject) view.getModel().getValue(billTypeFieldKey);
        		if(billTypeObj!=null)
        		{
        			billTypeId = (Long) billTypeObj.getPkValue();
        		}
        	}
        	billTypeAndPkids.put(view.getModel().getDataEntity().getPkValue(), billTypeId);
        }
        
        return billTypeAndPkids;
    }

	private Map<Object, String> getBillPkAndStatusMap(String billStatusFieldKey) {
		// Loads only id and the status field for the selected keys; blank statuses are left out of
		// the map.
		Map<Object,String> mp = new HashMap<>(135);
		QFilter[] qFilters = new QFilter[1];
		qFilters[0] = new QFilter("id", "in", getPKIds());
		String entityTypeId = getEntityTypeId();
		Map<Object, DynamicObject>  cacheDatas = BusinessDataServiceHelper.loadFromCache(entityTypeId, "id,"+billStatusFieldKey,qFilters);
		if(!cacheDatas.isEmpty()) {
			for(Map.Entry<Object, DynamicObject>  cacheData : cacheDatas.entrySet()) {
				Object id = cacheData.getKey();
				DynamicObject obj = cacheData.getValue();
				Object statusObj = obj.get(billStatusFieldKey);
				if(StringUtils.isNotBlank(statusObj)) {
					mp.put(id,statusObj.toString());
				}
			}
		}
		return mp;
	}
	
	/**
	 * Display names of disabled bill types found by isBillPrintenable; being a set, each name
	 * appears once in the message.
	 */
	Set<String> unEnableBillType = new HashSet<>(10);

    /**
     * 获取单据打印条件是否可打印
     * @param billTypeId--单据类型ID
     * @param billStatus--单据状态
     * @param pkid--单据ID
     * @param billNo--单据号
     * @return
     */
    protected boolean isBillPrintenable(Long billTypeId,String billStatus,Object pkid,String billNo) {

        // Loads the bill type by id from cache; an unknown type is logged and the bill treated as
        // printable.
        Long[] ids = new Long[]{billTypeId};
        MainEntityType dt = EntityMetadataCache.getDataEntityType(FORMID_BILLTYPE);
        Map<Object,DynamicObject> cacheData = BusinessDataReader.loadFromCache(ids, dt);
        DynamicObject billTypeObj = cacheData.get(billTypeId);
        if (billTypeObj == null)
        {
            log.error("单据类型不存在！ 主键："+billTypeId+" 对应的单据类型对象不存在");
        	return true;
        }

        Long billTypePKId = (Long)billTypeObj.getPkValue();

        // An enable value of "0" marks the type disabled; the bill is still evaluated, and the
        // message is added later by addUnEnableBillTypeTips.
        if("0".equals(billTypeObj.get("enable"))){
			unEnableBillType.add(billTypeObj.get("name").toString());
		}

        // The type and the bill-to-type link are cached before any rule can reject the bill, so
        // log rows still get the type.
        billTypeObjCache.put(billTypePKId, billTypeObj);
        billidToBillTypeId.put(pkid, billTypePKId);
        // A blank status skips both the audit and the print count rules.
        if(StringUtils.isBlank(billStatus))
        {
        	return true;
        }

        boolean printAfterAudit = billTypeObj.getBoolean("printafteraudit");
        boolean controlPrintCount = billTypeObj.getBoolean("controlprintcount");
        //最大可打印数
        int maxPrintCount = billTypeObj.getInt("maxprintcount");
        //打印操作是否需要审核相关参数配置
        OperateOption option = this.getOption();
        // The audit rule applies only while BOS_AUDIT_OPENCUSTOMCHECKAUDIT is "0" or absent; the
        // print count rule applies either way.
        String bosAuditOpencustomCheckAudit = option.getVariableValue("BOS_AUDIT_OPENCUSTOMCHECKAUDIT", "0");
        if("0".equals(bosAuditOpencustomCheckAudit))
        {//只判断审核
        	if(printAfterAudit)
            {//如果单据类型是已审核后打印

            	// The audited status defaults to C; any other option value is read as a
            	// comma-separated list, e.g. "B,C" accepts status B or C. A value equal to C
            	// ignoring case is compared with the status exactly as given.
            	String customAuditValue = option.getVariableValue("BOS_AUDIT_CUSTOMAUDITVALUE", "C");
            	boolean match = true;
            	if("C".equalsIgnoreCase(customAuditValue)) {
            		match = customAuditValue.equals(billStatus);
            	}
            	else {
            		String[] customAuditArr = customAuditValue.split(",");
            		match = isContainInCustomAuditArr(customAuditArr,billStatus);
            	}
            	if(!match)
            	{
            		String auditErrMsg = "";
            		// Several unaudited bills merge into one message: an existing audit message
            		// gets its 'and' joins turned into enumeration marks and the new bill number
            		// inserted before the closing phrase. errorMsg is then replaced as a whole, so
            		// any other text it held is dropped.
            		if(errorMsg.toString().contains(ResManager.loadKDString("未审核", "AbstractPrint_0",BOS_NOTEPRINT, new Object[0])))
            		{
            			auditErrMsg = errorMsg.toString().replace(ResManager.loadKDString("和", "AbstractPrint_1",BOS_NOTEPRINT, new Object[0]), "、").replace(ResManager.loadKDString("未审核。", "AbstractPrint_31",BOS_NOTEPRINT, new Object[0]), String.format(ResManager.loadKDString("和\"%s\"未审核。", "AbstractPrint_30",BOS_NOTEPRINT, new Object[0]), billNo));
            		}
            		else
            		{
            			auditErrMsg = String.format(ResManager.loadKDString("单据类型“%1$s”中设置了“审核后打印”，而单据“%2$s”未审核。", "AbstractPrint_18",BOS_NOTEPRINT, new Object[0]),billTypeObj.getLocaleString("name").getLocaleValue(),billNo);
            		}
            		errorMsg.delete(0,errorMsg.length()).append(auditErrMsg);
                	return false;
            	}
            }
        }
        if(controlPrintCount)
        {//控制打印次数
        	// The print count is the number of log rows for the bill; e.g. a maximum of 3 rejects
        	// a bill with 3 rows and passes one with 2, and a maximum of 0 rejects every bill.
        	if(maxPrintCount<=currentPrintCount(pkid))
        	{
        		errorMsg.append(ResManager.loadKDString("单据类型", "AbstractPrint_17",BOS_NOTEPRINT, new Object[0])).append("“").append(billTypeObj.getLocaleString("name").getLocaleValue()).append("”")
        		.append(ResManager.loadKDString("中设置了“最大打印次数”", "AbstractPrint_20",BOS_NOTEPRINT, new Object[0])).append(maxPrintCount).append(ResManager.loadKDString("次，当前单据“", "AbstractPrint_26",BOS_NOTEPRINT, new Object[0]))
        		.append(billNo).append(ResManager.loadKDString("”已到达最大打印次数。", "AbstractPrint_27",BOS_NOTEPRINT, new Object[0]));
        		return false;
        	}
        }
        return true;
    }



	/**
	 * True when the status equals some element, checked in order, or when a null element is met
	 * first; a null or empty array gives false.
	 */
	private static boolean isContainInCustomAuditArr(String[] arr,String billStatus) {
		if(arr==null||arr.length==0) {
			return false;
		}
		for(int i=0;i<arr.length;i++) {
			if(billStatus!=null && billStatus.equals(arr[i])) {
				return true;
			}
			if(arr[i]==null) {
				return true;
			}
		} 
		return false;
	}

	/**
	 * A non-blank printPkIds JSON list in the operate option takes precedence; if it cannot be
	 * parsed the error is logged and the keys come from the view. View keys are de-duplicated in
	 * selection order: lists give every selected row, reports none, and other views the current
	 * bill when its primary key comparator reports false for it.
	 */
	protected List<Object> getPKIds() {

		String printPkIds;
		if(this.getOption().containsVariable("printPkIds") && StringUtils.isNotBlank(printPkIds = this.getOption().getVariableValue("printPkIds"))){
			try {
				return SerializationUtils.fromJsonStringToList(printPkIds,Object.class);
			} catch (Exception e) {
				log.error("printPkIds反序列化异常",e);
			}
		}
		Set<Object> pkIdSet = new LinkedHashSet<Object>(16);
        if (this.getView() instanceof IMobileView) {//移动端
        	if(!(this.getView() instanceof IMobileListView)) {
  	            Object pkValue = this.getView().getModel().getDataEntity().getPkValue();
  	            PKFieldProp pkProp = (PKFieldProp) this.getView().getModel().getDataEntityType().getPrimaryKey();
  	            if( pkProp.getValueComparator().compareValue(pkValue) == false) {
  	            	pkIdSet.add(pkValue);
  	            }
  	        }
        }
        else if (this.getView() instanceof IListView) {//列表视图
        	ListSelectedRowCollection listSelectedRowCollection = ((IListView)this.getView()).getSelectedRows();
        	// 获取所有的 primaryKeyValue
			if (!listSelectedRowCollection.isEmpty()) {
				for (ListSelectedRow listSelectedRowValue : listSelectedRowCollection) {
					Object pkv = listSelectedRowValue.getPrimaryKeyValue();
					pkIdSet.add(pkv);
				}
			}
        }
		else if (!(this.getView() instanceof IReportView)) {
            Object pkValue = this.getView().getModel().getDataEntity().getPkValue();
            if(pkValue!=null) {
	            PKFieldProp pkProp = (PKFieldProp) this.getView().getModel().getDataEntityType().getPrimaryKey();
	            if( pkProp.getValueComparator().compareValue(pkValue) == false) {
                	pkIdSet.add(pkValue);
	            }
            }
        }
        return new ArrayList<>(pkIdSet);
    }

    /**
     *  记录单据的打印日志
     * 
     * @param jobs
     */
    protected void writePrintLog(List<PrintJob> jobs) {
    	if (jobs == null) {
			return;
		}
		// One row per bill per job, so a bill in two jobs is logged twice; each row holds the
		// entity id, bill type, time, current user, template, bill id and the simple class name of
		// this operation.
		String formId = this.getEntityTypeId();
		List<DynamicObject> objs = new ArrayList<>();

        MainEntityType printLog = EntityMetadataCache.getDataEntityType(FORMID_PRINTLOG);
        for (int i = 0; i < jobs.size(); i++) {
        	PrintJob current = jobs.get(i);
        	for(Object billid : current.getBillIds()) {
        		DynamicObject printLogObj = (DynamicObject) printLog.createInstance();
				printLogObj.set("formId", formId);
				Long billtypeId = billidToBillTypeId.get(billid);
				printLogObj.set("billtype", billtypeId);
				printLogObj.set("createtime", new Date());
				printLogObj.set("creater", Long.parseLong(RequestContext.get().getUserId()));
				printLogObj.set("template", current.getTemplateId());
				printLogObj.set("bizobjid", billid);
				printLogObj.set("operationtype", this.getClass().getSimpleName());
				objs.add(printLogObj);
        	}
        }
        // Save errors are only logged, so a failed log write does not fail the print.
        try
        {
        	DynamicObject[] objArray = objs.toArray(new DynamicObject[objs.size()]);
        	SaveServiceHelper.save(objArray);
        }
        catch(Exception e)
        {
        	log.error("记录打印日志时发生错误"+e.getCause());
        }
    }

    //获取打印次数
    protected Map<String, Integer> getPrintCount() {
    	// Reads the user's _printcount setting as a map; returns an empty insertion-ordered map
    	// when nothing is stored.
    	Map<String, Integer> jsonData = null;
		String userId = RequestContext.get().getUserId();
		String key = "_printcount";
		// 打印次数缓存
		String settingData = UserConfigServiceHelper.getSetting(Long.parseLong(userId), key);
		if (StringUtils.isNotBlank(settingData)) {
			jsonData = (Map<String, Integer>) SerializationUtils.fromJsonString(settingData, Map.class);
		} else {
			jsonData = new LinkedHashMap<>();
		}
		return jsonData;
    }
    
    /**
     * 
     * 获取单据已打印次数
     * @param pkid--单据Id
     * @return
     */
    protected int currentPrintCount(Object pkid) {
    	// Counts every print log row whose bizobjid equals the key's string form, across users and
    	// templates; the key must not be null.
    	QFilter[] qFilters = new QFilter[1];
    	qFilters[0] = new QFilter("bizobjid", "=", pkid.toString());
    	DynamicObjectCollection printCount = QueryServiceHelper.query(FORMID_PRINTLOG, "id", qFilters);
    	return printCount != null ? printCount.size() : 0;
    }

    //获取默认模板
	protected String getDefaulttplInManangeTool(String formId) 
	{
		// Returns the id of an enabled default template for the form from bas_manageprinttpl, or
		// an empty string when there is none.
		String tplId = "";
		QFilter[] qFilters = new QFilter[3];
		qFilters[0] = new QFilter("billformid", "=", formId);
		qFilters[1] = new QFilter("isdefault", "=", true);
		qFilters[2] = new QFilter("enable", "=", true);
		DynamicObject defaultObj = QueryServiceHelper.queryOne("bas_manageprinttpl", "printtplid.id", qFilters);
		if (defaultObj != null)
		{
			tplId = (String) defaultObj.get("printtplid.id");
		}
		return tplId;
	}
	
	/**
	 * 
	 * 获取打印模板在打印服务是否可用
	 * 
	 * @param tplId--模板Id
	 * @return 0：被删除 1：启用 2：禁用 3：无权限
	 */
	protected int getTtplInManangeToolisenable(String tplId) 
	{
		// No row gives 0; enable "1" or "" gives 1, downgraded to 3 when templates are
		// organization-isolated and the user lacks permission; any other value gives 2, e.g.
		// enable "0" returns 2.
		int result = 0;
		QFilter[] qFilters = new QFilter[1];
		qFilters[0] = new QFilter("printtplid.id", "=", tplId);
		DynamicObject defaultObj = QueryServiceHelper.queryOne("bas_manageprinttpl", "enable", qFilters);
		if(defaultObj != null) 
		{
			String enable = (String)defaultObj.get("enable");
			if(enable.equals("1") || enable.equals("")){
				result = 1;
				if(ParamUtils.isTemplateOrgIsolated()){
				    boolean havePerm = checkUserHaveTemplate(tplId);
				    if(!havePerm){
				    	result = 3;
                    }
                }
			}
			else {
				result = 2;//禁用
			}
		}
		return result;
	}

	/**
	 * The permitted-template map is fetched once per instance and reused; an empty map is fetched
	 * again on each call.
	 */
	private boolean checkUserHaveTemplate(String templateId){
		if(CollectionUtils.isEmpty(hasPermTemplateMap)){
			hasPermTemplateMap = PrintTemplateServiceFactory.getService().getUserPermPrintTemplateMap(getEntityTypeId(),getView().getFormShowParameter().getAppId());
		}
		if(hasPermTemplateMap.containsKey(templateId)){
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * 判断打印模板 在打印服务是否存在
	 * 
	 * @param tplId--模板Id bos_manageprinttpl模板id
	 * @return 
	 */
	private boolean isExistTplInManangeTool(Object tplId)
	{
		// Checks existence only, not enablement or permission.
		QFilter[] qFilters = new QFilter[1];
		qFilters[0] = new QFilter("printtplid", "=", tplId);
		boolean isExist = QueryServiceHelper.exists("bas_manageprinttpl", qFilters);
		return isExist;
	}

	/**
	 * 获取已启用的打印方案
	 * @return
	 */
	private DynamicObject getEnableScheme() {
		// Takes the first enabled preference scheme for the entity from bos_printingscheme, in the
		// loaded map's iteration order; returns null when none exists.
		DynamicObject scheme = null;
		String formId = this.getEntityTypeId();
		QFilter[] filters = new QFilter[3];
		filters[0] = new QFilter("billformid", "=", formId);
		filters[1] = new QFilter("ispreference", "=", true);
		filters[2] = new QFilter("enable", "=", true);
		Map<Object,DynamicObject> schemes = BusinessDataServiceHelper.loadFromCache("bos_printingscheme",filters);
		if(!schemes.isEmpty()) {
			Optional<DynamicObject> firstScheme = schemes.values().stream().findFirst();
			if(firstScheme.isPresent()) {
				scheme = firstScheme.get();
			}
		}
		
		return scheme;
	}
	
	/**
	 * 按照启用的打印方案配置正常处理
	 * @param pkids
	 * @param preferenceScheme
	 * @return
	 */
	protected List<PrintJob> buildJobsByScheme(List<Object> pkids,DynamicObject preferenceScheme)
	{
		// Without advanced rows, the scheme's default template and printer form one job for all
		// keys when the template status is 1. With rows, enabled rows that have a template become
		// filter jobs; enabled rows lacking one only produce an error, and no enabled row falls
		// back to one default job.
		List<PrintJob> jobs = new ArrayList<>();
		Object printer = preferenceScheme.get("defaulcloudprinter_id");
		Object template = preferenceScheme.get("defaulttemplate");
		
		//组装审批流单据的所需参数
		Map<String, Object> wfParams = new HashMap<>();
	    // Approval-line options from the scheme are attached to each scheme job as workflow
	    // parameters.
	    wfParams.put("approveline", preferenceScheme.get("approveline"));
	    wfParams.put("ordertype", preferenceScheme.get("ordertype"));
	    wfParams.put("includesubmit", preferenceScheme.get("includesubmit"));
	    wfParams.put("includeimage", preferenceScheme.get("includeimage"));
	    
	    String caption = "";
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		FormConfig fc = formShowParameter.getFormConfig();
		if (fc != null && fc.getCaption() != null) {
			caption = fc.getCaption().getLocaleValue();
		}
		
		
		DynamicObjectCollection complexSetting = preferenceScheme.getDynamicObjectCollection("complexsetting");
		if(complexSetting.isEmpty()) {
			if(ObjectUtils.isEmpty(template)) {
				this.errorMsg.append(ResManager.loadKDString("已配置打印方案，但未设置打印模板，请重新设置。", "AbstractPrint_24",BOS_NOTEPRINT, new Object[0]));
			}
			else {
				int result = getTtplInManangeToolisenable(template.toString());
				if (0 == result) {
					errorMsg.append(
							ResManager.loadKDString("当前单据类型设置的打印模板已被删除，请到【打印设置】重新选择模板", "AbstractPrint_22",BOS_NOTEPRINT, new Object[0]));
				} else if (2 == result) {
					errorMsg.append(
							ResManager.loadKDString("当前单据类型设置的打印模板为禁用状态，请到【打印设置】重新选择模板", "AbstractPrint_23",BOS_NOTEPRINT, new Object[0]));
				}else if(3 == result){
					errorMsg.append(ResManager.loadKDString("当前单据设置的打印模板无权限，请到【打印设置】重新选择模板。", "AbstractPrint_40",BOS_NOTEPRINT, new Object[0]));
				}
				else {
					PrintJob jb = new PrintJob(this.getView().getPageId(),this.getEntityTypeId());
					jb.setBillIds(pkids);
					jb.setPrinterId(printer);
					jb.setTemplateId(template);
					jb.setName(caption);
					jb.setWorkFlowParams(wfParams);
					jobs.add(jb);
				}
			}
		}
		else {
			boolean isExistEnableFilter = false;
			List<ComplexSettingItem> filters = new ArrayList<>();
            for (Iterator iterator = complexSetting.iterator(); iterator.hasNext();) {
                DynamicObject settingObj = (DynamicObject) iterator.next();
				String filterTemplateid = settingObj.getString("filtertemplateid");
				boolean isEnable = settingObj.getBoolean("ischecked");
				if(isEnable) {
					isExistEnableFilter = isEnable;
				}
                if(isEnable && StringUtils.isNotBlank(filterTemplateid)) {
					ComplexSettingItem item = new ComplexSettingItem();
					item.setEnable(isEnable);
            		item.setFiltercondition(settingObj.getString("filtercondition"));
            		item.setFiltername(settingObj.getString("filtername"));
            		item.setFiltertemplateid(settingObj.getString("filtertemplateid"));
            		item.setFiltertype(settingObj.getInt("filtertype"));
            		filters.add(item);
            	}
			}
			if(!filters.isEmpty()) {
				//获取满足打印条件的打印对象
				jobs = getPrintJobByFilter(pkids,filters,wfParams,printer);
				if(jobs.isEmpty() && errorMsg.length() == 0) {
					errorMsg.append(
							ResManager.loadKDString("所选单据不符合过滤条件，已被过滤。请检查单据或打印方案。", "AbstractPrint_32",BOS_NOTEPRINT, new Object[0]));
				}
			}else {
				if(isExistEnableFilter) {
					errorMsg.append(
							ResManager.loadKDString("打印方案中存在已启用但未设置模板的过滤条件，请检查并进行设置。", "AbstractPrint_25",BOS_NOTEPRINT, new Object[0]));
				}
				else {
					// With no enabled row the default template is used without a status check and
					// may be empty, which beforeInvokeOperation then reports as a missing
					// template.
					PrintJob jb = new PrintJob(this.getView().getPageId(),this.getEntityTypeId());
					jb.setBillIds(pkids);
					jb.setPrinterId(printer);
					jb.setTemplateId(template);
					jb.setName(caption);
					jb.setWorkFlowParams(wfParams);
					jobs.add(jb);
				}
			}
		}
		
		return jobs;
	}
	
	/**
	 * Groups printable bills by their bill type's default template, one job per usable template.
	 * An empty printable list returns no job at all; when bill types are absent or no bill found a
	 * usable template, one job with the form's default template covers all pkids.
	 */
	@SuppressWarnings("unchecked")
	protected List<PrintJob> buildJobsByDefault(List<Object> pkids)
	{
		List<PrintJob> mjobs = new ArrayList<>();
		boolean isContainBillType = this.isContainBillType();
        if (isContainBillType)
        {
			List<Object> printenablePKIds = this.getPrintenablePKIds();
			if(printenablePKIds.isEmpty()) {
				return mjobs;
			}
			// The matcher gets no user setting here, only the caches, so only bill type defaults
			// apply.
			PrintTemplateMatcher printTemplateMatcher = new PrintTemplateMatcher(null, billTypeObjCache, billidToBillTypeId, true);
			Map<Object,List<Object>> tplBillIdMap=new HashMap<>(16);
				for (int i = 0; i < printenablePKIds.size(); i++) {
					Object pkid = printenablePKIds.get(i);
					String templateId = printTemplateMatcher.getTemplateByDefault(pkid);
					if(StringUtils.isNotBlank(templateId)) {
						int result = 1;
						if (templateStatusMap.containsKey(templateId)) {
							result = templateStatusMap.get(templateId);
						} else {
							result = this.getTtplInManangeToolisenable(templateId);
							templateStatusMap.put(templateId, result);
						}
						
						// A bad status appends its message once for every bill using that
						// template, while the status itself is queried once.
						if (0 == result) {
							errorMsg.append(
									ResManager.loadKDString("当前单据类型设置的打印模板已被删除，请到【打印设置】重新选择模板", "AbstractPrint_22",BOS_NOTEPRINT, new Object[0]));
						} else if (2 == result) {
							errorMsg.append(
									ResManager.loadKDString("当前单据类型设置的打印模板为禁用状态，请到【打印设置】重新选择模板", "AbstractPrint_23",BOS_NOTEPRINT, new Object[0]));
						} else if(3 == result){
							errorMsg.append(ResManager.loadKDString("当前单据设置的打印模板无权限，请到【打印设置】重新选择模板。", "AbstractPrint_40",BOS_NOTEPRINT, new Object[0]));
						} else {
							if (tplBillIdMap.containsKey(templateId)) {
								tplBillIdMap.get(templateId).add(pkid);
							} else {
								List<Object> pks = new ArrayList<>();
								pks.add(pkid);
								tplBillIdMap.put(templateId, pks);
							}
						}

					} 
				}
				
				String caption = "";
		    	FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		    	FormConfig fc = formShowParameter.getFormConfig();
		    	if (fc != null && fc.getCaption() != null) {
					caption = fc.getCaption().getLocaleValue();
				}
		        for(Map.Entry<Object,List<Object>> entry : tplBillIdMap.entrySet()) {
		        	//构建打印对象
		         	 PrintJob jb = new PrintJob(this.getView().getPageId(),this.getEntityTypeId());
		         	 jb.setBillIds(entry.getValue());
		         	 jb.setTemplateId(entry.getKey());
		        	 jb.setName(caption);
		        	 mjobs.add(jb);
		        }
			}
	
        // Fallback job uses getDefaulttplInManangeTool, which may return an empty string;
        // beforeInvokeOperation then reports the missing template.
        if(mjobs.isEmpty()) {
        	String tplId = getDefaulttplInManangeTool(this.getEntityTypeId());
        	String caption = "";
	    	FormShowParameter formShowParameter = this.getView().getFormShowParameter();
	    	FormConfig fc = formShowParameter.getFormConfig();
	    	if (fc != null && fc.getCaption() != null) {
				caption = fc.getCaption().getLocaleValue();
			}
	    	PrintJob jb = new PrintJob(this.getView().getPageId(),this.getEntityTypeId());
        	jb.setBillIds(pkids);
        	jb.setTemplateId(tplId);
       	 	jb.setName(caption);
       	 	mjobs.add(jb);
        }
        
        return mjobs;
	}
	
}
