/*
 * Turns print jobs into runtime report models and renders them into one PDF or Excel output,
 * identified by a task id. A constructor must run first: it fills the context returned by
 * ExecuteContext.get() with a new service proxy, the task id, the language and the page limit, and
 * later steps read and change that context. doExport loads each job through loadR1Model, which
 * parses the template, builds the plugin proxy, scans the controls into data sources and links
 * main, imported and child sources. It then hands all models to either the ExecuteEngine fast path
 * or the NotePrinter path, chosen by a tenant property.
 */
package kd.bos.print.service.helper;

import java.awt.Image;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.watermark.WaterMark;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.svc.watermark.IWaterMarkProxy;
import kd.bos.print.api.PrintContext;
import kd.bos.print.api.facade.PrtUnitTestFacadeFactory;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.BaseDsControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.grid.cardgrid.CardGrid;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;
import kd.bos.print.api.metedata.control.prop.SortSetting;
import kd.bos.print.api.utils.ConfigConstUtil;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.common.util.StreamUtil;
import kd.bos.print.core.ctrl.kdf.form2.ui.INotePrintHelper;
import kd.bos.print.core.ctrl.kdf.form2.ui.NotePrinter;
import kd.bos.print.core.ctrl.print.config.ui.PageSetupModel;
import kd.bos.print.core.ctrl.print.printjob.IPrintJob;
import kd.bos.print.core.ctrl.print.util.PdfWaterMarkUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.data.IPrintDataProvider;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.RefDataSource;
import kd.bos.print.core.data.datasource.RefParam;
import kd.bos.print.core.data.datasource.WorkflowDataSource;
import kd.bos.print.core.data.datasource.prop.Condition;
import kd.bos.print.core.data.datasource.prop.SortField;
import kd.bos.print.core.execute.ExecuteEngine;
import kd.bos.print.core.execute.PrintBrowser;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.service.IFontService;
import kd.bos.print.core.service.PrintServiceProxy;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.core.service.PrtFont;
import kd.bos.print.core.utils.FilterUtil;
import kd.bos.print.service.provider.AttachmentServiceProvider;
import kd.bos.print.service.provider.CacheServiceProvider;
import kd.bos.print.service.provider.FontServiceProvider;
import kd.bos.print.service.provider.FormulaServiceProvider;
import kd.bos.print.service.provider.I18nServiceProvider;
import kd.bos.print.service.provider.SensitiveServiceProvider;
import kd.bos.print.service.provider.UserServiceProvider;
import kd.bos.print.service.transform.PrintMetadataReader;
import kd.bos.service.ServiceFactory;
import kd.bos.session.SystemPropertyUtils;

public class ExportService {
	private static final Log log = LogFactory.getLog(ExportService.class);
	
    /**
     * Lazily created printer shared by every helper in one normal export. It is cleared at the
     * start of doExportNormal and prepareCrossPrint so that pages from a previous run on this
     * instance are not carried over.
     */
    private NotePrinter _notePrinter;
    protected NotePrinter getNotePrinter() {
        if (_notePrinter == null)
            _notePrinter = new NotePrinter();
        return _notePrinter;
    }

    /**
     * Passes a null task id, so setContext generates a new one from the database id generator.
     */
    public ExportService(String lang){
        setContext(null, lang);
    }

    /**
     * Keeps the given task id unless it is blank; the export result is later found by this id, as
     * exportPdf does through the attachment service.
     */
    public ExportService(String taskId, String lang) {
        setContext(taskId, lang);
    }

    private void setContext(String taskId, String lang) {

        // A new proxy is built on each call and replaces any proxy already on the execute context,
        // so providers registered for an earlier instance are not kept.
        PrintServiceProxy serviceProxy = new PrintServiceProxy();
        IFontService fontService = new FontServiceProvider();
        // SimSun, backed by the file simsun.ttc, is registered as the font service's default font.
        fontService.setDefaultFont(new PrtFont("宋体", "SimSun", "simsun.ttc"));
        serviceProxy.register(fontService);
        serviceProxy.register(UserServiceProvider.getProvider());
        serviceProxy.register(AttachmentServiceProvider.getProvider());
        serviceProxy.register(new FormulaServiceProvider());
        String prtEnablePrivacy = SystemPropertyUtils.getProptyByTenant("PRT_ENABLE_PRIVACY", RequestContext.get().getTenantId());
        serviceProxy.register(CacheServiceProvider.getProvider());
        serviceProxy.register(I18nServiceProvider.getProvider());
        // 默认都开启敏感信息屏蔽
        boolean enablePrivacy = true;
        // Privacy masking is read per tenant; only the string "false", in any letter case, turns
        // it off, so a missing property or any other value keeps masking on.
        if ("false".equalsIgnoreCase(prtEnablePrivacy)) {
            enablePrivacy = false;
        }
        serviceProxy.register(new SensitiveServiceProvider(enablePrivacy));

        ExecuteContext executeContext = ExecuteContext.get();
        // A null or blank id is replaced by a new long id generated for the t_svc_printresult key.
        if (StringUtils.isBlank(taskId))
            taskId = String.valueOf(DB.genLongId("t_svc_printresult"));
        executeContext.setTaskId(taskId);
        executeContext.setServiceProxy(serviceProxy);
        // The language is stored on both contexts so that code reading either one sees the same
        // value.
        PrintContext.get().setLang(lang);
        executeContext.setLang(lang);
        executeContext.setPageLimit(ConfigConstUtil.getPageLimit());
        executeContext.setShowExp(false);
    }


    /**
     * Builds one RuntimeModel from a job in a fixed order: it parses the metadata into a
     * ReportModel, copies the form id, pk ids, template name and splice flag, then adds plugins,
     * data sources and the optional watermark. The plugin proxy is set on the data provider before
     * hookDataProvider binds the sources, so the provider already carries this job's plugins when
     * the sources are bound.
     */
    private RuntimeModel loadR1Model(PrintJob job){
        PrintMetadata metadata = job.getMetadata();
        IPrintDataProvider dataProvider = job.getDataProvider();
        PrintMetadataReader reader = new PrintMetadataReader();
        ReportModel rm = reader.parseModel(metadata);
        RuntimeModel runtimeModel = new RuntimeModel(rm);
        runtimeModel.setFormId(job.getFormId());
        runtimeModel.setPkIds(job.getPkIds());
        runtimeModel.setPdfName(metadata.getName().getLocaleValue());
        runtimeModel.setSplicePrint(metadata.getPaper().isSplicePrint());
        //加插件
        PrintPluginProxy proxy = buildPrintPluginProxy(job);
        runtimeModel.setPluginProxy(proxy);
        dataProvider.setPluginProxy(proxy);
        // Each loaded job overwrites the plugin proxy on the execute context, so after several
        // jobs it belongs to the last one. This is why doExportNormal sets it again for each
        // model.
        ExecuteContext.get().getServiceProxy().register(dataProvider);
        ExecuteContext.get().setPluginProxy(proxy);
        //数据源
        Map<String, PrtDataSource> dataSources= buildDataSource(job);
        runtimeModel.hookDataProvider(dataProvider, dataSources);
        //水印
        if (metadata.getPaper().isShowWaterMark() || PdfWaterMarkUtil.checkIsTempLicense()) {
            IWaterMarkProxy waterMarkService = (IWaterMarkProxy)ServiceFactory.getService(IWaterMarkProxy.class);
            WaterMark wm = waterMarkService.loadFromCache(job.getFormId());
            runtimeModel.setWaterMark(wm);
        }
        return runtimeModel;
    }

    /**
     * Plugins are stored in the metadata as a JSON list of maps. A blank value gives an empty
     * list, so a proxy is built in every case. Every registered unit-test facade then gets
     * afterBuildPlugin on the finished proxy.
     */
    private PrintPluginProxy buildPrintPluginProxy(PrintJob job){
        PrintMetadata metadata=job.getMetadata();
        String pluginstr = metadata.getPlugins();
        List<Map<String, Object>> plugins = null;
        if (StringUtils.isBlank(pluginstr)){
            plugins = new ArrayList<>();
        }else {
            plugins = (List<Map<String, Object>>)SerializeUtils.fromJsonString(pluginstr, List.class);
        }
        PrintPluginProxy proxy = new PrintPluginProxy(plugins);
        // 收集测试插件
        PrtUnitTestFacadeFactory.getUnitTestFacades().forEach(unitTestFacade -> unitTestFacade.afterBuildPlugin(proxy));
        return proxy;
    }
    /**
     * Builds the data sources a job queries from the sources scanned out of the template controls.
     * The main source sits under the template form id; imported forms are linked to it through a
     * RefParam; custom, system and workflow sources are top-level; every other source is added as
     * a child of the main or imported source of its form.
     */
    private Map<String, PrtDataSource> buildDataSource(PrintJob job){
        PrintMetadata metadata = job.getMetadata();
        String type = metadata.getType();
        String mainFormId = metadata.getFormId();

        Map<String, PrtDataSource> dataSourceMap = scanField(metadata);
        Map<String, PrtDataSource> resultDsMap = new HashMap<String, PrtDataSource>(16);

        boolean isSysTpl = "PrintTplMetadata".equals(type);
        // System templates get an empty map, even though scanField has already run for them.
        if(isSysTpl){
            return resultDsMap;
        }
        // The main source is removed from the scanned map so that the loop below never handles it
        // again; if no control was bound to it, an empty main source is created.
        MainDataSource mainDataSource = (MainDataSource)dataSourceMap.remove(mainFormId);
        if (mainDataSource == null) {
            mainDataSource = new MainDataSource(mainFormId, DsType.MAIN, mainFormId);
        }
        mainDataSource.setPageId(job.getPageId());
        // The main id is always queried, whatever the controls bind.
        mainDataSource.getQueryField().add("id");
        resultDsMap.put(mainFormId, mainDataSource);
        //获取单据的引入设置
        Map<String, Map> refMap = getRefMap(metadata);
        // Keys are data source names, for example "bill.entryentity", which splits to the form id
        // "bill"; a plain key such as "bill" has a form id equal to itself.
        for(Map.Entry<String, PrtDataSource> entry : dataSourceMap.entrySet()){
            String key = entry.getKey();
            String[] arr = key.split("\\.");
            String dsFormId = arr[0];
            PrtDataSource dataSource = entry.getValue();
            DsType dsType = dataSource.getDsType();
            Map map = refMap.get(dsFormId);
            // 连接
            if (map != null) {
                if (!resultDsMap.containsKey(dsFormId)) {
                    RefDataSource refDataSource = (RefDataSource) dataSourceMap.get(dsFormId);
                    if (refDataSource == null) {
                        refDataSource = new RefDataSource(dsFormId, dsFormId);
                    }
                    // The join is described by a JSON map with mainunionfield, combofield and
                    // importunionfield. A basedata field gets ".id" appended, for example
                    // "customer" becomes "customer.id", so the join compares ids.
                    String unionField = (String) map.get("unionfield");
                    Map unionObj = (Map) SerializationUtils.fromJsonString(unionField, Map.class);
                    String mainUnionField = (String) unionObj.get("mainunionfield");
                    DynamicProperty property = mainDataSource.getMainEntityType().getProperty(mainUnionField);
                    if (property instanceof BasedataProp) {
                        mainUnionField += ".id";
                    }

                    // The main source must query its join field so that imported rows can be
                    // matched to it.
                    mainDataSource.getQueryField().add(mainUnionField);
                    String unionCp = (String) unionObj.get("combofield");
                    String refField = (String) unionObj.get("importunionfield");
                    property = refDataSource.getMainEntityType().getProperty(refField);
                    if(property instanceof BasedataProp){
                        refField += ".id";
                    }
                    RefParam refParam = new RefParam(mainUnionField, unionCp, refField);
                    refDataSource.setRefParam(refParam);
                    String filtercondition= (String) map.get("filtercondition");

                    // The filter condition is optional; without it the imported source keeps no
                    // filter from the import settings.
                    if(StringUtils.isNotBlank(filtercondition)){
                        FilterCondition filterCondition = (FilterCondition)SerializationUtils.fromJsonString(filtercondition, FilterCondition.class );
                        refDataSource.setFilterCondition(filterCondition);
                    }

                    mainDataSource.addRefDs(refDataSource);
                    resultDsMap.put(dsFormId, refDataSource);
                }
                // The form key itself is now fully handled; entry keys of the imported form go on
                // to the checks below and become children of the imported source.
                if (StringUtils.equals(key, dsFormId)) {
                    continue;
                }
            }

            // Custom sources are stored under their full key and receive the job's form id, pk id
            // and page id.
            if (dsType == DsType.CUSTOM) {
                CustomDataSource customDs = (CustomDataSource) dataSource;
                customDs.setFormId(job.getFormId());
                customDs.setPkId(job.getPkId());
                customDs.setPageId(job.getPageId());
                resultDsMap.put(key, dataSource);
                continue;
            }
            if (dsType == DsType.SYS) {
                resultDsMap.put(key, dataSource);
                continue;
            }
            // Approval-line and approval-activity sources get the job's workflow parameters, with
            // the business key set to the pk id as a string.
            if ((dsType == DsType.APPROVELINE) || (dsType == DsType.APPROVEACTIVITY)) {
                WorkflowDataSource workflowDataSource = (WorkflowDataSource) dataSource;
                workflowDataSource.setWorkFlowParams(job.getWorkFlowParams());
                workflowDataSource.setBusinessKey(job.getPkId()+"");
                resultDsMap.put(key, workflowDataSource);
                continue;
            }
            // Every other type hangs under the source already stored for its form, which is the
            // main source or an imported source created above.
            FormDataSource headDataSource =  (FormDataSource) resultDsMap.get(dsFormId);
            // A subentry needs its parent entry in the tree. For "bill.subentry" whose parent
            // entity is "entry", the key is "bill.entry". If no control was bound to that entry, a
            // placeholder ENTRY source that queries only "id" is added. A scanned entry is added
            // instead when the loop reaches its own key.
            if (dsType == DsType.SUBENTRY) {
                EntityType entityType = headDataSource.getEntityType(key);
                //子单据体
                String entryKey = headDataSource.getDsName()+"."+entityType.getParent().getName();
                PrtDataSource prtDataSource = dataSourceMap.get(entryKey);
                if(prtDataSource == null){
                    prtDataSource = new PrtDataSource(entryKey, DsType.ENTRY);
                    prtDataSource.addField("id");
                    headDataSource.addChildDs(prtDataSource);
                }
            }
            headDataSource.addChildDs(dataSource);
        }

        return resultDsMap;
    }

    /**
     * 获取引入的数据
     */
    private Map<String, Map> getRefMap(PrintMetadata metadata){
        Map<String, Map> refMap = null;
        String refDs = metadata.getRefDs();
        if (StringUtils.isNotBlank(refDs)) {
            List<Map> resList = (List<Map>)SerializationUtils.fromJsonString(refDs, List.class);
            refMap = resList.stream().collect(Collectors.toMap(item->(String)item.get("formId"), item->item));
        }else{
            refMap = Collections.EMPTY_MAP;
        }
        return refMap;
    }

    /**
     * Walks every control on every page and collects one PrtDataSource per data source name,
     * holding the fields the controls bind. It also gathers grid filter conditions, keyed by data
     * source and grid key, and grid sort settings. Sorts are attached after each page; conditions
     * are attached at the end, and only to sources that some bound control created.
     */
    private Map<String, PrtDataSource> scanField(PrintMetadata metadata){
        Map<String, PrtDataSource> dsMap = new HashMap<>();
        Iterator<List<Control>> iterator = metadata.getPages().iterator();
        Map<String, Map<String, List<Condition>>> conditionMap = new HashMap<>(16);
        while(iterator.hasNext()){
            List<Control> page = iterator.next();
            // Sort settings are reset for each page and applied at the page's end, so a sort
            // reaches only the sources scanned on this page or an earlier one.
            Map<String, List<SortSetting>> sortSettingMap = new HashMap<>(8);
            for(Control c : page){
                List<SortSetting> settings;
                // Sort settings of data grids with the same key are merged into one list.
                if (c instanceof DataGrid && !CollectionUtils.isEmpty((settings = ((DataGrid) c).getSortSettings()))) {
                    List<SortSetting> sortSettings = sortSettingMap.get(c.getKey());
                    if(sortSettings == null){
                        sortSettings = new ArrayList<>(5);
                    }
                    sortSettings.addAll(settings);
                    sortSettingMap.put(c.getKey(), sortSettings);
                }
                // Data grids and card grids give filter conditions, stored as
                // conditionMap[dataSource][gridKey]. The grid map is only put back when the parsed
                // list is not empty, so empty filters leave no entry.
                if(c instanceof DataGrid || c instanceof CardGrid){
                    String filterSetting = "";
                    String dataSource = "";
                    if(c instanceof DataGrid) {
                        dataSource = ((DataGrid)c).getDataSource();
                        filterSetting = ((DataGrid)c).getFilterSettingValue();
                    }
                    if(c instanceof CardGrid){
                        dataSource = ((CardGrid)c).getDataSource();
                        filterSetting = ((CardGrid)c).getFilterSettingValue();
                    }
                    if(StringUtils.isNotBlank(filterSetting)){
                        Map<String, List<Condition>> gridConditionMap = conditionMap.getOrDefault(dataSource, new HashMap<>(1));
                        List<Condition> conditionList = FilterUtil.getConditionList(filterSetting, dataSource);
                        if(!kd.bos.orm.util.CollectionUtils.isEmpty(conditionList)) {
                            gridConditionMap.put(c.getKey(), conditionList);
                            conditionMap.put(dataSource, gridConditionMap);
                        }
                    }
                }
                if(c instanceof BaseDsControl){
                    BaseDsControl ctrl = (BaseDsControl)c;
                    String ds = ctrl.getDataSource();
                    String dsTypeStr = ctrl.getDsType();
                    DsType dsType = DsType.from(dsTypeStr);
                    // Layout grid rows without a data source or bind field are skipped; a row with
                    // a blank type is treated as an entry.
                    if(c instanceof LayoutGridRow){
                        if(StringUtils.isBlank(ds)||StringUtils.isBlank(ctrl.getBindField())){
                            continue;
                        }
                        if(StringUtils.isBlank(dsTypeStr)){
                            dsType = DsType.ENTRY;
                        }
                    }
                    // Controls without a data source are skipped, except formula controls, which
                    // name their sources inside their formula data.
                    if(StringUtils.isBlank(ds) && DsType.FORMULA != dsType){
                        continue;
                    }
                    // The first control seen for a name decides the source's class through
                    // getDataSource; later controls with the same name only add their bind field,
                    // whatever type they declare.
                    if(!dsMap.containsKey(ds)){
                        // A formula control contributes one field per formula entry, each with its
                        // own source, field and type. For example, entries (X, a) and (Y, b) add
                        // field a to source X and field b to source Y, creating either source if
                        // it is new.
                        if(dsType == DsType.FORMULA){
                            List<Object> formulaData = ctrl.getFormulaData();
                            for(Object object : formulaData){
                                if(object instanceof Map){
                                    ds = (String)((Map) object).get("dataSource");
                                    String bf = (String)((Map) object).get("bindField");
                                    dsType = DsType.from((String)((Map) object).get("dsType"));
                                    if(!dsMap.containsKey(ds)){
                                        PrtDataSource dataSource = getDataSource(ds, dsType);
                                        dataSource.addField(bf);
                                        dsMap.put(ds, dataSource);
                                        continue;
                                    }
                                    PrtDataSource d = dsMap.get(ds);
                                    d.addField(bf);
                                }
                            }

                            continue;
                        }
                        PrtDataSource dataSource = getDataSource(ds, dsType);
                        dataSource.addField(ctrl.getBindField());
                        dsMap.put(ds, dataSource);
                        continue;
                    }
                    PrtDataSource dataSource = dsMap.get(ds);
                    dataSource.addField(ctrl.getBindField());
                }
            }
            addSortField(dsMap, sortSettingMap);
        }
        // Conditions are attached per grid key to the scanned source of the same name; conditions
        // for names that no control bound are dropped.
        for (Map.Entry<String, PrtDataSource> dataSourceEntry : dsMap.entrySet()) {
            String dataSource = dataSourceEntry.getKey();
            if (conditionMap.containsKey(dataSource)) {
                Map<String, List<Condition>> gridConditionMap = conditionMap.get(dataSource);
                PrtDataSource prtDataSource = dataSourceEntry.getValue();
                gridConditionMap.forEach(prtDataSource::putConditionList);
            }
        }
        return dsMap;
    }

    /**
     * Turns each page's grid sort settings into SortFields on the scanned source named by each
     * setting, grouped by grid key. Settings without a data source or bind field, or naming an
     * unscanned source, are ignored. A blank order takes SortField.getDefaultOrderBy(). The list
     * for a grid key is created with the first sort and appended to afterwards.
     */
    private void addSortField(Map<String, PrtDataSource> dsMap, Map<String, List<SortSetting>> sortSettingMap){
        sortSettingMap.forEach((key, sorts) -> sorts.forEach(sort -> {
            if(StringUtils.isNotBlank(sort.getDataSource()) && StringUtils.isNotBlank(sort.getBindField())){
                PrtDataSource prtDataSource = dsMap.get(sort.getDataSource());
                if(prtDataSource != null) {
                    SortField sortField = new SortField();
                    sortField.setDataSource(sort.getDataSource());
                    sortField.setBindName(sort.getBindName());
                    sortField.setBindField(sort.getBindField());
                    sortField.setOrderBy(StringUtils.isBlank(sort.getOrderBy()) ? SortField.getDefaultOrderBy() : sort.getOrderBy());
                    List<SortField> sortFields;
                    if((sortFields = prtDataSource.getSortFields(key)) == null) {
                        sortFields = new ArrayList<>(5);
                        sortFields.add(sortField);
                        prtDataSource.setSortFields(key, sortFields);
                    } else {
                        sortFields.add(sortField);
                    }
                }
            }
        }));
    }

    /**
     * Maps a source type to its class: MAIN and MAIN_REPORT give a main source, REF an imported
     * one, CUSTOM a custom one, the two approval types a workflow one. SYS, null and any other
     * type give a plain PrtDataSource.
     */
    private PrtDataSource getDataSource(String ds, DsType dsType){
        PrtDataSource dataSource;
        if (dsType == DsType.MAIN || dsType == DsType.MAIN_REPORT) {
            dataSource = new MainDataSource(ds, dsType, ds);
        }else if(dsType == DsType.REF){
            dataSource = new RefDataSource(ds, ds);
        }else if(dsType == DsType.CUSTOM){
            dataSource = new CustomDataSource(ds);
        }else if(dsType == DsType.SYS){
            dataSource = new PrtDataSource(ds, dsType);
        }else if ((dsType == DsType.APPROVELINE) || (dsType == DsType.APPROVEACTIVITY)) {
            dataSource = new WorkflowDataSource(ds, dsType, ds);
        } else {
            dataSource = new PrtDataSource(ds, dsType);
        }
        return dataSource;
    }
    @Deprecated
    public boolean exportPdf(List<PrintJob> jobs, OutputStream outputStream){
        String taskId = doExport(jobs, "pdf");
        PrtAttach prtAttach = ExecuteService.getAttachService().getPrtAttach(taskId);
        PrtAttach.AttachDetail attachDetail = null;
        for (PrtAttach.AttachDetail prtDetail : prtAttach.getAttachDetail()) {
            if ("B".equalsIgnoreCase(prtDetail.getSource())) {
                attachDetail = prtDetail;
                break;
            }
        }
        if(attachDetail == null){
            return false;
        }
        String firstFilePath = attachDetail.getFilePath();
        InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(firstFilePath);
        try {
            StreamUtil.copy(inputStream, outputStream, 1024);
            StreamUtil.closeStream(inputStream);
            return true;
        } catch (Exception e) {
            log.error(e);
        }
        return false;
    }

    /**
     * Loads every job into a model and renders them all as one output of the given type, returning
     * the task id set by the constructor. An empty job list throws at jobs.get(0). A template with
     * rich text is rejected for "xls" with a KDBizException naming the template. Export failures
     * are logged and rethrown.
     */
    public String doExport(List<PrintJob> jobs, String printType) {
    	List<RuntimeModel> runModelList = new ArrayList<>();
        // The first job's form id is used for the whole batch.
        ExecuteContext.get().setFormId(jobs.get(0).getFormId());
        for (int i = 0; i < jobs.size(); i++) {
            RuntimeModel runtimeModel = loadR1Model(jobs.get(i));
            boolean hasRichText = runtimeModel.getReportModel().hasRichText();
            if(hasRichText){
                if("xls".equals(printType)){
                    String message = ResManager.loadKDString("模版：%s，包含富文本控件，暂不支持导出Excel。", "BosPrintBusinessServiceImpl_0", "bos-print-service");
                    message = String.format(message, runtimeModel.getPdfName());
                    throw new KDBizException(message);
                } else{
                    runModelList.add(runtimeModel);
                }
            }else{
                runModelList.add(runtimeModel);
            }
        }
        try {
            if (!runModelList.isEmpty()) {
                doExport(printType, runModelList);
            }
        }catch (Exception e){
            log.error("打印导出pdf失败", e);
            throw e;
        }

        return ExecuteContext.get().getTaskId();
    }

    
    /**
     * The fast flag is written to the context before rendering, so code running during the export
     * can read which path is active.
     */
    private void doExport(String printType, List<RuntimeModel> runModelList){
        if(isRunFast(printType, runModelList)){
            ExecuteContext.get().setRunFast(true);
            doExportFast(printType, runModelList);
        }else{
            ExecuteContext.get().setRunFast(false);
            doExportNormal(printType, runModelList);
        }
    }
    

    private boolean isRunFast(String printType, List<RuntimeModel> runModelList){
        // Fast mode is the default; only the exact lowercase tenant value "false" turns it off,
        // unlike the privacy check, which ignores letter case.
        String printModelFast = SystemPropertyUtils.getProptyByTenant("PRT_FAST_MODEL", RequestContext.get().getTenantId());
        if("false".equals(printModelFast)){
            return false;
        }
        // 两种类型都适用
        return true;
    }

    private void doExportFast(String printType, List<RuntimeModel> runModelList){
        // The engine gets all models in one execute call, which writes the result for the task on
        // the context.
        ExecuteEngine engine = new ExecuteEngine(printType);
        engine.execute(runModelList);
    }

    /**
     * Renders through the shared NotePrinter. After clearing it, each model gets its own
     * PrintBrowser bound to the same printer control, and their print jobs are created in list
     * order, so all models go into one output.
     */
    private void doExportNormal(String printType, List<RuntimeModel> runModelList){
        if(runModelList == null){
            return;
        }
        if(runModelList.isEmpty()){
            return;
        }
        getNotePrinter().getPrinter().clear();
        INotePrintHelper[] browsers = new INotePrintHelper[runModelList.size()];
        for (int i = 0; i < runModelList.size(); i++) {
            RuntimeModel runtimeModel = runModelList.get(i);
            // The plugin proxy is set again for each model because loadR1Model left the last job's
            // proxy on the context.
            ExecuteContext.get().setPluginProxy(runtimeModel.getPluginProxy());
            ExecuteContext.get().getServiceProxy().getDataService().setPluginProxy(runtimeModel.getPluginProxy());
            NotePrinter printer = getNotePrinter();
            browsers[i] = createPrintHelper(printer);
            browsers[i].setCrossPrint(true);
            IPrintJob printJob = browsers[i].createPrintJob(runtimeModel);
            printer.getPrinter().setWaterMark(runtimeModel.getWaterMark());
            R1PrintInfo riPrintInfo = runtimeModel.getReportModel().getR1PrintInfo();
            String bgImageUrl=riPrintInfo.getBgImageUrl();
            // A background image is used only when the template enables it, the URL is not blank
            // and the image bytes load; fill mode 3 is then set on that job's page setup.
            if(riPrintInfo.isShowBgImage()&&StringUtils.isNotBlank(bgImageUrl)){
                byte[] imageByte = runtimeModel.getImageByte(bgImageUrl);
                if(imageByte!=null){
                    Image image= ImageUtil.makeImage(imageByte);
                    PageSetupModel pageSetupModel = printJob.getConfig().getPageSetupModel();
                    pageSetupModel.setBackGroundFillMode((byte) 3);
                    pageSetupModel.setBackGround(image);
                }
            }
        }
        // The first model's template name names the whole output. The list is then cleared, which
        // empties the caller's list, since doExport passes its own list in.
        String name = runModelList.get(0).getPdfName();
        runModelList.clear();

        // Only the exact string "xls" exports Excel; any other type exports PDF.
        if("xls".equals(printType)){
            getNotePrinter().getPrinter().getIOManager().exportToXls(name);
        }else{
            getNotePrinter().getPrinter().getIOManager().exportToPdf(name);
        }
    }


    /**
     * Each call makes a new PrintBrowser in cross-print mode, bound to the given printer's
     * control, so helpers made from the shared NotePrinter write to one printer.
     */
    private INotePrintHelper createPrintHelper(NotePrinter notePrinter) {
        INotePrintHelper helper = new PrintBrowser();
        helper.setCrossPrint(true);
        helper.setPrinterCtrl(notePrinter.getPrinter());
        return helper;
    }
    /**
     * 交叉分页打印
     */
    @Deprecated
    protected StringBuilder prepareCrossPrint(List<PrintJob> jobs) {
        // Loads the jobs and builds one print job per model on the shared printer, as
        // doExportNormal does, but without setting each model's plugin proxy on the context again
        // and without exporting.
        int len = jobs.size();
        getNotePrinter().getPrinter().clear();
        INotePrintHelper[] browsers = new INotePrintHelper[len];
        RuntimeModel[] model = new RuntimeModel[len];
        for (int i = 0; i < len; i++) {
            model[i] = loadR1Model(jobs.get(i));
            NotePrinter printer = getNotePrinter();
            browsers[i] = createPrintHelper(printer);
            browsers[i].setCrossPrint(true);
            IPrintJob printJob = browsers[i].createPrintJob(model[i]);
            printer.getPrinter().setWaterMark(model[i].getWaterMark());

            R1PrintInfo riPrintInfo = model[i].getReportModel().getR1PrintInfo();
            String bgImageUrl=riPrintInfo.getBgImageUrl();
            if(riPrintInfo.isShowBgImage()&&StringUtils.isNotBlank(bgImageUrl)){
                byte[] imageByte = model[i].getImageByte(bgImageUrl);
                if(imageByte!=null){
                    Image image= ImageUtil.makeImage(imageByte);
                    PageSetupModel pageSetupModel = printJob.getConfig().getPageSetupModel();
                    pageSetupModel.setBackGroundFillMode((byte) 3);
                    pageSetupModel.setBackGround(image);
                }
            }
        }
        return null;
    }
}
