/*
 * Submits PDF print jobs for templates stored in older print metadata. printOldTpl either passes
 * ready-made jobs straight to doPrint or, given a template id, picks a branch by print type. Each
 * branch builds a data provider from the template metadata and an entity type through
 * createDataProvider, wraps it in one job with createPrtJob, and submits it. doPrint marks every
 * submission as a business operation before handing it to PrintServiceHelper.execPrint. The method
 * returns execPrint's result, or the incoming task id when nothing is submitted.
 */
package kd.bos.form.plugin.print;

import com.kingdee.bos.ctrl.reportone.r1.print.data.IPrintDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListModel;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.report.ReportView;
import kd.bos.print.PrintJob;
import kd.bos.print.business.utils.OldPrintTemplateUtil;
import kd.bos.print.validation.FieldScanner;
import kd.bos.servicehelper.PrintServiceHelper;
import kd.bos.servicehelper.print.dataprovider.PrintDataProviderFactory;

public class OldPrintOperationHelper {
	/**
	 * A null extParam is replaced by a new map; otherwise the caller's map is changed in place by
	 * adding isBizOp.
	 */
	public static String doPrint(String taskId,String printType,List<PrintJob> jobs,Map<String,Object> extParam){
		if(extParam == null){
			extParam = new HashMap<>();
		}
		extParam.put("isBizOp", true);
		return PrintServiceHelper.execPrint(taskId, printType, jobs,extParam);
	}
	
	public static String doPrint(String taskId,String printType,List<PrintJob> jobs){
		return doPrint(taskId,printType,jobs,null);
	}
	
	@SuppressWarnings({ "unchecked", "unused" })
	public static String printOldTpl(PrintOperationHelper.PrintOperateParam param)
    {
      String pageId = param.getPageId();
      String formId = param.getFormId();
      String printTaskId = param.getPrintTaskId();
      String defaultTplId = param.getDefaultTplId();
      String printType = param.getPrintType();
      List<Object> pkIds = param.getPkIds();
      List<PrintJob> printJobs = param.getPrintJobs();
      // Ready-made jobs take precedence over the template and print type and are always printed as
      // pdf.
      if (printJobs != null)
      {
        return doPrint(printTaskId, "pdf", printJobs);
      }
      // Without a template id nothing is printed and the task id is returned unchanged.
      if (StringUtils.isBlank(defaultTplId)) {
        return printTaskId;
      }
      if ("report".equals(printType)) {
        PrintMetadata pMeta = OldPrintTemplateUtil.findOldPrintMetadata(defaultTplId);
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formId);
        IPrintDataProvider provider = createDataProvider("report", pageId, 
          mainEntityType, pMeta);
        // The view registered under pageId must be a ReportView; its query parameter tells the
        // provider what report data to fetch.
        ReportView rptFormView = (ReportView)SessionManager.getCurrent().getView(pageId);
        provider.setQueryParam(rptFormView.getQueryParam());
        // The template id is turned into its number here, and createPrtJob turns it back into an
        // id for the job.
        String tplFromId = MetadataDao.getNumberById(defaultTplId);
        return doPrint(printTaskId, "pdf", 
          createPrtJob(pageId, formId, tplFromId, "", provider));
      }
      if ("querylist".equals(printType))
      {
        // For query lists the entity type comes from the list model rather than formId, and the
        // selected pkIds go to the provider.
        FormView formView = (FormView)SessionManager.getCurrent().getView(pageId);
        ListView listformView = (ListView)formView;
        ListModel listModel = (ListModel)listformView.getListModel();
        MainEntityType entityType = (MainEntityType)listModel.getDataEntityType();
        String tplFromId = MetadataDao.getNumberById(defaultTplId);
        PrintMetadata pMeta = OldPrintTemplateUtil.findOldPrintMetadata(defaultTplId);
        IPrintDataProvider provider = createDataProvider("querylist", pageId, entityType, pMeta);
        
        provider.setPkIds(pkIds);
        
        return doPrint(printTaskId, "pdf", 
          createPrtJob(pageId, formId, tplFromId, "", provider));
      }
      // The dynamic branch builds a provider from formId's entity type with no query parameter or
      // primary keys.
      if ("dynamic".equals(printType))
      {
        String tplFromId = MetadataDao.getNumberById(defaultTplId);
        PrintMetadata pMeta = OldPrintTemplateUtil.findOldPrintMetadata(defaultTplId);
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formId);
        IPrintDataProvider provider = createDataProvider("dynamic", pageId, 
          mainEntityType, pMeta);
        return doPrint(printTaskId, "pdf", 
          createPrtJob(pageId, formId, tplFromId, "", provider));
      }
      // Any other print type submits nothing and returns the incoming task id.
      return printTaskId;
    }
    
    public static IPrintDataProvider createDataProvider(String type, String pageId, MainEntityType entityType, PrintMetadata printMeta)
    {
      List<Map<String, Object>> pluginMap = new ArrayList<>();
      // Only enabled plugins are collected; the list is used only to decide whether custom fields
      // are scanned, so with no enabled plugin customFields stays null.
      for (Plugin plugin : printMeta.getRootAp().getPlugins())
      {
        if (plugin.isEnabled())
        {
          Map<String, Object> pluginProps = new HashMap<>(1);
          pluginProps.put("type", plugin.getType());
          pluginProps.put("className", plugin.getClassName());


          pluginMap.add(pluginProps);
        }
      }
      Map<String, Set<String>> customFields = null;
      if (!pluginMap.isEmpty())
      {
        FieldScanner fieldScanner = new FieldScanner(printMeta);
        customFields = fieldScanner.scanCustomFields();
      }
      // The integration format is stored as JSON whose "id" is a string, parsed to a Long; without
      // a format the id stays 0.
      String inteValue = printMeta.getRootAp().getInteFormat();
      Long intePkid = Long.valueOf(0L);
      if (inteValue != null)
      {
        Map<String, Object> inteFormat = (Map)SerializationUtils.fromJsonString(inteValue, Map.class);
        intePkid = Long.valueOf((String)inteFormat.get("id"));
      }
      // Entity types from the print metadata are added after the main entity's, so on a shared key
      // the print metadata type wins.
      Map<String, DynamicObjectType> allEntities = new HashMap<>();
      allEntities.putAll(entityType.getAllEntities());
      allEntities.putAll(printMeta.getDynamicObjectTypes());
      
      // The factory picks the provider implementation by the type string, such as "report",
      // "querylist" or "dynamic".
      IPrintDataProvider provider = PrintDataProviderFactory.createProvider(type);
      

      provider.setInteFormatId(intePkid);
      provider.setPageId(pageId);
      provider.setMainEntityType(entityType);
      provider.setCustomFieldsMap(customFields);
      provider.setCustomDynamicObjectTypes(allEntities);
      
      return provider;
    }
    
    private static List<PrintJob> createPrtJob(String pageId, String formId, String templateFormId, Object pkid, IPrintDataProvider dataProvider)
    {
      List<PrintJob> jobs = new ArrayList<>(1);
      // If either the template number or formId is blank the list stays empty, and an empty job
      // list is what gets submitted.
      if ((!StringUtils.isBlank(templateFormId)) && 
        (!StringUtils.isBlank(formId)))
      {

        String tplId = MetadataDao.getIdByNumber(templateFormId, MetaCategory.Form);
        PrintJob job = new PrintJob(pageId, formId);
        // Callers pass "" as pkid, so jobs built here carry no specific bill id and rely on the
        // provider for their data.
        job.setBillId(pkid);
        job.setTemplateId(tplId);
        job.setDataProvider(dataProvider);
        jobs.add(job);
      }
      return jobs;
    }
}
