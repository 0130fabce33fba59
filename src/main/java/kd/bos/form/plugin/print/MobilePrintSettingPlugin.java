/*
 * Lets a mobile user choose a print template, a cloud print service and a printer for one entity,
 * and keeps that choice in user config. The choice is stored as JSON under the key
 * "<entityid>_printsetting". On creation the saved choice is restored first, the template combo is
 * filled, and any list with exactly one entry is then auto-selected. F7 lookups open centred, the
 * printer list is filtered by the chosen service, and a lookup is cancelled when there are none or
 * only one candidate. OK saves the choice; Print saves it and then runs the parent view's "print"
 * operation.
 */
package kd.bos.form.plugin.print;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.MobileFormPosition;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * 移动端打印设置.
 * 
 */
public class MobilePrintSettingPlugin extends AbstractFormPlugin implements ClickListener,BeforeF7SelectListener{
	private static final String BOS_FORM_BUSINESS = "bos-form-business";
	private static final String TEMPLATE = "template";
	private static final String DEFAULTPRINTER = "defaultprinter";
	private static final String ENTITYID = "entityid";
	private static final String PRINTSERVICEID = "printserviceid";
	private static final String SERVICEID = "serviceid";
	/**
	 * Page-cache key for the serialized template map, so repeated loads within one page skip the
	 * template query.
	 */
	private static final String TEMPLATE_CACHE_KEY = "TEMPLATE_CACHE_KEY";

	@Override
    public void initialize() {
		super.initialize();
		// Either lookup field may be absent from the form, hence the null checks before attaching
		// the F7 listener.
		BasedataEdit printerBsd = (BasedataEdit) this.getView().getControl(DEFAULTPRINTER);
        if (printerBsd != null){
        	printerBsd.addBeforeF7SelectListener(this);
        }
        BasedataEdit serviceBsd = (BasedataEdit) this.getView().getControl(PRINTSERVICEID);
        if (serviceBsd != null){
        	serviceBsd.addBeforeF7SelectListener(this);
        }
    	this.addClickListeners(new String[] { "btnok", "btncancel","btprint" });
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

		String entityFormId = (String) this.getView().getFormShowParameter().getCustomParam(ENTITYID);
		// 读取用户配置
		String userId = RequestContext.get().getUserId();
		// The key is per entity, e.g. entityid "sal_order" gives "sal_order_printsetting"; the
		// user id separates users.
		String key = entityFormId + "_printsetting";
		String settingData = UserConfigServiceHelper.getSetting(Long.parseLong(userId), key);
		if(StringUtils.isNotBlank(settingData)){
			// The saved values are restored before auto-selection below, so a single available
			// option replaces whatever was saved.
			initSetting(settingData);
		}
		
		String appId = this.getView().getFormShowParameter().getAppId();
		Map<String, String> printTpls = getTemplates(entityFormId, appId);
		ComboEdit comboEdit = (ComboEdit) this.getView().getControl(TEMPLATE);
		List<ComboItem> comboItems = new ArrayList<>(10);
		for (Map.Entry<String, String> entry : printTpls.entrySet()) {
			ComboItem item = new ComboItem();
			item.setValue(entry.getKey());
			item.setCaption(new LocaleString(entry.getValue()));
			comboItems.add(item);
		}
		comboEdit.setComboItems(comboItems);
		// With exactly one template it is selected automatically; with zero or several the user
		// must pick one.
		if(printTpls.size() == 1){
			String tplId = printTpls.keySet().iterator().next();
			this.getModel().setValue(TEMPLATE, tplId);
		}
		DynamicObject[] printServices = getPrintServices();
		// Only enabled services are counted, and a single one is preselected by id.
		if (printServices.length == 1) {
			this.getModel().setValue(PRINTSERVICEID, printServices[0].get("id"));
		} 
		DynamicObject[] printPrinter = getPrintPrinter();
		if (printPrinter.length == 1) {
			this.getModel().setValue(DEFAULTPRINTER, printPrinter[0].get("id"));
		} 
	}

	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		String controlKey = control.getKey();
		// OK saves, Cancel does nothing extra, and Print saves and prints; every branch that does
		// not return ends by closing the dialog.
		switch (controlKey){
			case "btnok":
				saveSetting();
				break;
			case "btncancel":
				break;
			case "btprint":
				//打印
				OperationResult result = doPrint();
				// A null or failed print result returns before closing, so the dialog stays open.
				if(result == null || !result.isSuccess()){
					return;
				}
				break;
		}
		// Clears the modified flag so closing does not treat the dialog as having unsaved changes.
		this.getModel().setDataChanged(false);
		this.getView().close();
	}
	
	private OperationResult doPrint(){
		// The choice is persisted before printing, so it is kept even if the print fails.
		saveSetting();
		//由父页面执行打印操作
		IFormView parentView = this.getParentView();
		// Printing runs on the parent view, and its OperationResult decides whether this dialog
		// closes.
		OperationResult result = (OperationResult) parentView.invokeOperation("print");
		// Sends the parent view's resulting actions back with this dialog's response.
		this.getView().sendFormAction(parentView);
		return result;
	}

	private IFormView getParentView() {
		try {
			return this.getView().getParentView();
		} catch (Exception e) {
			// If getParentView throws, the parent is fetched by page id without plugins instead.
			return this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
		}
	}
	
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		//以移动列表形式居中展示
		MobileListShowParameter para = (MobileListShowParameter)evt.getFormShowParameter();
		para.setPosition(MobileFormPosition.Middle);
        // Printer lookup: once a service is chosen the list is limited to printers whose serviceid
        // equals that service's primary key.
        if (para.getBillFormId().equalsIgnoreCase("bos_cloudprinter")){
            Object serviceObj = getModel().getValue(PRINTSERVICEID);
            if (serviceObj != null){
                List<QFilter> filters = new ArrayList<>();
                QFilter filter = new QFilter(SERVICEID, "=", ((DynamicObject)serviceObj).getPkValue());
                filters.add(filter);
                ListFilterParameter listFilterParameter = new ListFilterParameter(filters, null);
                para.setListFilterParameter(listFilterParameter);

                // getPrintPrinter counts all enabled printers; with one or none the lookup is
                // cancelled and a success or error notice is shown instead.
                DynamicObject[] printPrinter = getPrintPrinter();
                if (printPrinter.length == 1){
                    getView().showSuccessNotification(ResManager.loadKDString("当前只有一个打印机","MobilePrintSettingPlugin_0","bos-noteprint"));
                    evt.setCancel(true);
                }
                if (printPrinter.length == 0){
                    getView().showErrorNotification(ResManager.loadKDString("当前无打印机","MobilePrintSettingPlugin_1","bos-noteprint"));
                    evt.setCancel(true);
                }

            }else {
                // Without a chosen service the printer lookup is cancelled and the user is asked
                // to pick a service first.
                getView().showSuccessNotification(ResManager.loadKDString("请先选择打印服务。","MobilePrintSettingPlugin_2","bos-noteprint"));
                evt.setCancel(true);
            }
        }

        // Service lookup follows the same rule: one or zero enabled services cancel it with a
        // notice.
        if (para.getBillFormId().equalsIgnoreCase("bos_cloudprintservice")){
            DynamicObject[] printServices = getPrintServices();
            if (printServices.length == 1){
                getView().showSuccessNotification(ResManager.loadKDString("当前只有一个打印服务","MobilePrintSettingPlugin_3","bos-noteprint"));
                evt.setCancel(true);
            }
            if (printServices.length == 0){
                getView().showErrorNotification(ResManager.loadKDString("当前无打印服务","MobilePrintSettingPlugin_4","bos-noteprint"));
                evt.setCancel(true);
            }
        }
	}
	
	// 初始化
	@SuppressWarnings("unchecked")
	private void initSetting(String settingData) {
		// Keys match those written by buildJsonData; a key left out at save time comes back as
		// null and clears that field.
		Map<String, Object> jsonData = SerializationUtils.fromJsonString(settingData, Map.class);
		Object templateId = jsonData.get("templateid");
		Object printerId = jsonData.get("printerid");
		Object serviceId = jsonData.get("serviceid");
		getModel().setValue(TEMPLATE,templateId);
		getModel().setValue(DEFAULTPRINTER,printerId);
		getModel().setValue(PRINTSERVICEID,serviceId);
	}
	
	// 保存
	private void saveSetting() {
		String jsonData = buildJsonData();
		String entityFormId = (String) this.getView().getFormShowParameter().getCustomParam(ENTITYID);
		// 保存用户配置
		String userId = RequestContext.get().getUserId();
		String key = entityFormId + "_printsetting";
		UserConfigServiceHelper.setSetting(Long.parseLong(userId), key, jsonData);
	}

	private String buildJsonData(){
		// Insertion order keeps the JSON fields in a fixed order; a field with no value is left
		// out rather than stored as null.
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		Object printerObj = getModel().getValue(DEFAULTPRINTER);
		Object templateObj = getModel().getValue(TEMPLATE);
		Object serviceObj = getModel().getValue(PRINTSERVICEID);
		// The template is stored as the combo value itself, while the printer and the service are
		// stored as primary keys of their data objects.
		if (templateObj != null){
			data.put("templateid", templateObj);
		}
		if (printerObj != null){
			data.put("printerid", ((DynamicObject)printerObj).getPkValue());
		}
		if (serviceObj != null){
			data.put("serviceid", ((DynamicObject)serviceObj).getPkValue());
		}
		return SerializationUtils.toJsonString(data);
    }
	
	private Map<String, String> getTemplates(String formId, String appId) {
		// A non-blank cached entry is returned as is; otherwise the map from
		// PrintSettingPlugin.getTemplates is cached as JSON for later calls on this page.
		String cacheJson = this.getPageCache().get(TEMPLATE_CACHE_KEY);
		if(StringUtils.isNotBlank(cacheJson)){
			@SuppressWarnings("unchecked")
			Map<String, String> templatesMap = SerializationUtils.fromJsonString(cacheJson, Map.class);
			return templatesMap;
		}
		Map<String, String> templates = PrintSettingPlugin.getTemplates(formId, appId);
		getPageCache().put(TEMPLATE_CACHE_KEY, SerializationUtils.toJsonString(templates));
		return templates;
	}

	
	private DynamicObject[] getPrintServices() {
		// Loads only records whose Enable flag is "1"; the array length drives auto-selection and
		// the lookup checks.
		DynamicObject[] printServices = BusinessDataServiceHelper.load("bos_cloudprintservice", "FNumber",
				new QFilter[] { new QFilter("Enable", "=", "1") });
		return printServices;
	}

    private DynamicObject[] getPrintPrinter() {
        DynamicObject[] printPrinter = BusinessDataServiceHelper.load("bos_cloudprinter", "FNumber",
                new QFilter[] { new QFilter("Enable", "=", "1") });
        return printPrinter;
    }

}
