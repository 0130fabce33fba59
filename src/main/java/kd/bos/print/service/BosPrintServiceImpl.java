/*
 * Turns print requests into exported files. doPrint resolves each task's template metadata, picks
 * a data provider per template, builds print jobs, copies output settings into the shared
 * ExecuteContext, and hands the jobs to ExportService; it returns whatever task id that context
 * holds afterwards. exportPdf and doPreview call doPrint and then read the attachment record
 * stored for that task id. isSimpleMetaDs chooses between the simple and the query provider by
 * checking data-source-bound controls against field keys that getAllFieldKey builds from entity
 * metadata, and it may write an upgraded template version back. doPreview must set the preview
 * flag before doPrint runs, because doPrint and isSimpleMetaDs both read it.
 */
package kd.bos.print.service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.print.BosPrintService;
import kd.bos.mvc.SessionManager;
import kd.bos.print.api.FileStorageType;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.api.facade.IPrintServiceFacade;
import kd.bos.print.api.facade.PrtFacadeFactory;
import kd.bos.print.api.metedata.MetadataUtil;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.BaseDsControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.common.util.StreamUtil;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.PFileStorageType;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.dataprovider.BaseDataProvider;
import kd.bos.print.service.dataprovider.PrintDataProvider;
import kd.bos.print.service.dataprovider.QueryDataProvider;
import kd.bos.print.service.dataprovider.ReportDataProvider;
import kd.bos.print.service.formula.FormulaParseValue;
import kd.bos.print.service.helper.ExportService;
import kd.bos.print.service.helper.PrintJob;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.util.StringUtils;

/**
 * Keeps no per-call fields besides the logger; each call's state lives in RequestContext and
 * ExecuteContext.
 */
public class BosPrintServiceImpl implements BosPrintService<PrintWork> {
    private Log log = LogFactory.getLog(BosPrintServiceImpl.class);

    /**
     * bill to pdf byte[]
     */
    @Deprecated
    public byte[] exportPdf(List<Object> taskList,String lang){
        // Nulls pass through the cast, but tasks.get(0) below needs a non-empty list with a
        // non-null first task, or the call throws before printing.
        List<PrintTask> tasks = taskList.stream().map(p -> p == null ? null: (PrintTask) p)
                .collect(Collectors.toList());
        PrintWork printWork = new PrintWork();
        printWork.setExpType("pdf");
        printWork.setPrintLang(lang);
        printWork.setPageId(tasks.get(0).getPageId());
        printWork.setTaskList(tasks);
        // A null taskId is passed in, so the id to look up is the one doPrint returns from the
        // execution context.
        String taskId = doPrint(null,printWork);
        PrtAttach prtAttach = ExecuteService.getAttachService().getPrtAttach(taskId);
        List<PrtAttach.AttachDetail> attachDetails = prtAttach.getAttachDetail();
        PrtAttach.AttachDetail attachDetail = null;
        // Takes the first attachment detail whose source is "B", ignoring case. If there is none,
        // the method returns null without reading any file.
        for(PrtAttach.AttachDetail prtDetail:attachDetails){
            if("B".equalsIgnoreCase(prtDetail.getSource())){
                attachDetail = prtDetail;
                break;
            }
        }
        if(attachDetail == null){
            return null;
        }
        String firstFilePath = attachDetail.getFilePath();
        // Copies the stored file into memory in 1024-byte chunks. Any failure while reading is
        // logged and also yields null, so a caller cannot tell it apart from the no-"B"-detail
        // case.
        try(ByteArrayOutputStream outputStream = new ByteArrayOutputStream()){
            try(InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(firstFilePath)){
                StreamUtil.copy(inputStream, outputStream, 1024);
                StreamUtil.closeStream(inputStream);
            }
            return outputStream.toByteArray();
        }catch (Exception e){
            log.error(e);
            return null;
        }


    }

    @Override
    public String doPrint(String taskId, PrintWork work) {
        // Only when isBizOp is true is a PrintException turned into a KDBizException in the catch
        // block below; otherwise the exception is rethrown as is.
        boolean isBizOp = work.isBizOp(); // 是否是界面操作触发，如果是，异常信息封装成kdbizexception，给业务提示
        // 同步当前线程的语系
        Lang oriLang = RequestContext.get().getLang();
        String printLang = work.getPrintLang();
        // An empty print language falls back to zh_CN. That same value picks the template name and
        // is passed to ExportService.
        if(StringUtils.isEmpty(printLang)){
            printLang = Lang.zh_CN.toString();
        }

        try {
            RequestContext.get().setLang(Lang.from(printLang));
            long t1 = System.currentTimeMillis();
            List<PrintTask> tasks = work.getTaskList();
            // The view can be null when no page matches the page id; appId then stays null and is
            // stored as null in the context.
            IFormView view = SessionManager.getCurrent().getViewNoPlugin(work.getPageId());
            String appId = null;
            if (view != null) {
                appId = view.getFormShowParameter().getAppId();
            }
            List<PrintJob> jobs = new ArrayList<>();
            for (PrintTask task : tasks) {
                PrintMetadata metadata = task.getMetadata();
                // Metadata is loaded by template id only when the task lacks it, and it is stored
                // back on the task so later readers reuse it.
                if (metadata == null) {
                    metadata = MetadataUtil.getMetadata(task.getTplId());
                    task.setMetadata(metadata);
                }

                // Every registered facade gets this map in beforeDoPrint. isPreview is read from
                // the context at this point, so the flag has to be set beforehand.
                Map params = new HashMap<>(2);
                params.put("metadata",metadata);
                params.put("isPreview", ExecuteContext.get().isPreview());
                params.put("printWork",work);
                // 调用所有SPI扩展点的打印前处理
                PrtFacadeFactory.getAllPrtServiceFacades().forEach(prtService -> prtService.beforeDoPrint(params));

                BaseDataProvider dataProvider = null;
                // 打印数据源自定义取值
                String formId = metadata.getFormId();
                // A non-empty formId whose entity type is not a BillEntityType always uses
                // ReportDataProvider and skips isSimpleMetaDs. For example, a non-bill form goes
                // straight to the report provider, while an empty formId goes to the
                // simple-or-query check.
                if (StringUtils.isNotEmpty(formId) //动态报表的动态对象只能用查询取
                        && !(EntityMetadataCache.getDataEntityType(formId) instanceof  BillEntityType)) {
                    dataProvider = new ReportDataProvider();
                }else {
                    dataProvider = isSimpleMetaDs(metadata) ? new PrintDataProvider() : new QueryDataProvider();
                }

                // Uses the template name in the print language and falls back to the default value
                // when that name is blank.
                String tplName = metadata.getName().get(printLang);
                if (StringUtils.isBlank(tplName)) {
                    tplName = metadata.getName().getDefaultValue();
                }

                String printType = task.getPrintType();
                // billForm and querylist jobs carry primary keys. report and dynamic jobs, or any
                // job whose metadata type is PrintTplMetadata, carry none. Any other type aborts
                // the whole work before anything is exported, and that exception still passes
                // through the facade handling in the catch block.
                if ("billForm".equals(printType) || "querylist".equals(printType)) {
                    List<Object> pkIds = task.getPkIds();
                    PrintJob job = new PrintJob();
                    job.setFormId(task.getFormId());
                    job.setMetadata(metadata);
                    job.setPkIds(pkIds);
                    job.setName(tplName);
                    job.setDataProvider(dataProvider);
                    job.setPageId(task.getPageId());
                    // 设置打印类型
                    job.setPrintType(printType);
                    jobs.add(job);
                } else if ("report".equals(printType) || "dynamic".equals(printType)
                        || "PrintTplMetadata".equals(metadata.getType())) {
                    PrintJob job = new PrintJob();
                    job.setFormId(task.getFormId());
                    job.setMetadata(metadata);
                    job.setName(tplName);
                    job.setDataProvider(dataProvider);
                    job.setPageId(task.getPageId());
                    // 设置打印类型
                    job.setPrintType(printType);
                    jobs.add(job);
                } else {
                    throw new KDBizException("Print is cancle,please check the printType value.");
                }
            }

            // These settings are applied once, after every job is built, and are read during
            // export.
            ExecuteContext.get().setAppId(appId);

            ExecuteContext.get().setHorEconomizePaper(work.isHorEconomizePaper());
            ExecuteContext.get().setVerEconomizePaper(work.isVerEconomizePaper());
            ExecuteContext.get().setPageNumType(work.getPageNumType());
            ExecuteContext.get().setPageSeparation(work.isPageSeparation());
            ExecuteContext.get().setExtParam(work.getExtParam());
            ExecuteContext.get().setExpType(work.getExpType());
            // 设置文件存储类型，默认根据高级参数确定
            FileStorageType fileStorageType = work.getFileStorageType();
            // If the work gives no storage type, the tenant property PrintUseFileStorage must
            // equal exactly "true" to select attachment storage. Any other value, including a
            // missing one, selects temp files.
            if (null == fileStorageType) {
                String storageType = SystemPropertyUtils.getProptyByTenant("PrintUseFileStorage",RequestContext.get().getTenantId());
                if ("true".equals(storageType)) {
                    fileStorageType = FileStorageType.ATTACHMENT_FILE;
                } else {
                    fileStorageType = FileStorageType.TEMP_FILE;
                }
            }
            ExecuteContext.get().setpFileStorageType(new PFileStorageType(fileStorageType.getCode(),fileStorageType.getTimeout()));

            // Export runs for all jobs in one pass.
            ExportService expSrv = new ExportService(taskId, printLang);
            expSrv.doExport(jobs, work.getExpType());
            long t2 = System.currentTimeMillis();
            log.info("pdf输出完毕，traceId:{},耗时：{}", RequestContext.get().getTraceId(), (t2 - t1));
            return ExecuteContext.get().getTaskId();
        } catch (Exception e) {
            // Facades are asked in order. The first one that returns a non-null exception ends the
            // loop, and the original exception is rethrown, unless this is a biz operation and the
            // returned exception is a PrintException; in that case its message is wrapped in a
            // KDBizException.
            for (IPrintServiceFacade serviceFacade : PrtFacadeFactory.getAllPrtServiceFacades()) {
                // 交给扩展点处理异常
                Exception exception = serviceFacade.exceptionProcess(e);
                if (exception != null) {
                    // here do not call e.printStackTrace() to print the exception stack
                    // which is expensive(CPU and memory).
                    if (isBizOp && exception instanceof PrintException) {
                        throw new KDBizException(exception.getMessage());
                    }
                    throw e;
                }
            }
            // ex:cancel export
            if (isBizOp && e instanceof PrintException) {
                throw new KDBizException(e.getMessage());
            }
            throw e;
        } finally {
            // 恢复原先线程的语系
            RequestContext.get().setLang(oriLang);
        }
    }

    /**
     * Sets the stop flag on the lifecycle registered for this task id. An unknown id is ignored.
     */
    public void stopPrint(String taskId) {
        ExecuteLife executeLife = ExecuteLife.get(taskId);
        if (executeLife != null) {
            executeLife.setStop();
        }
    }

    @Override
    public String doPreview(PrintWork work) {
        // Setting preview first makes beforeDoPrint see it and keeps isSimpleMetaDs from
        // persisting an upgrade. The flag is not cleared here.
        ExecuteContext.get().setPreview(true);
        String taskId = doPrint(null,work);
        PrtAttach prtAttach = ExecuteService.getAttachService().getPrtAttach(taskId);
        // Returns the path of the first attachment detail, with no source filter as in exportPdf.
        // An empty detail list throws.
        PrtAttach.AttachDetail attachDetail = prtAttach.getAttachDetail().get(0);
        return attachDetail.getFilePath();
    }

    public String formulaResolution(List<Object> formulaData, String type){
        FormulaParseValue fpv = new FormulaParseValue();
        // Only the exact type "validateFormula" validates; any other type, null included, parses.
        if("validateFormula".equals(type)){
            return fpv.validateExp(formulaData); // 公式效验
        }else{
            return fpv.parseExp(formulaData); // 公式解析
        }
    }
    /**
     * Returns true early for versions "2" or "1.001", for PrintTplMetadata templates, and for
     * entities that are not bills or are query entities. Any exception is logged and also yields
     * true, so errors fall back to the simple provider.
     */
    private boolean isSimpleMetaDs(PrintMetadata metadata) {

        try {
            // 2.0模版或已升级的模版都是简单数据源
            if("2".equals(metadata.getVersion()) || "1.001".equals(metadata.getVersion())){
                return true;
            }

            // 打印模版元数据自定义
            if("PrintTplMetadata".equals(metadata.getType())){
                return true;
            }

            MainEntityType mainEntityType = EntityMetadataCache
                    .getDataEntityType(metadata.getFormId());
            // 非单据实体或为查询实体时，直接使用简单数据源
            if(!((mainEntityType instanceof BillEntityType) && !(mainEntityType instanceof QueryEntityType))){
                return true;
            }
            // Builds keys of the form entityName.field for every entity of the main form, then for
            // each form listed under formId in the refDs JSON array.
            Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
            Set<String> keySets = new HashSet<>(30);
            for (EntityType entityType : allEntities.values()) {
                keySets.addAll(getAllFieldKey(mainEntityType.getName() + ".", entityType));
            }
            // 引用数据实体
            String refDs = metadata.getRefDs();
            if(StringUtils.isNotEmpty(refDs)){
                List<Map> resList = SerializationUtils.fromJsonString(refDs, List.class);
                for(Map item : resList){
                    String formId = (String)item.get("formId");
                    mainEntityType = EntityMetadataCache
                            .getDataEntityType(formId);
                    allEntities = mainEntityType.getAllEntities();
                    for (EntityType entityType : allEntities.values()) {
                        keySets.addAll(getAllFieldKey(mainEntityType.getName() + ".", entityType));
                    }
                }
            }

            // 判断所有的数据源字段是有按照基础资料数据源，还是可以按查询数据源（简单数据源）
            // 获取打印模版所有字段，只要有一个字段不是按照简单数据源，都使用查询数据源去查数据
            boolean isSimpleDs = true;
            List<List<Control>> pages = metadata.getPages();
            pageFor:
            for(List<Control> page : pages){
                for(Control control : page){
                    if(control instanceof BaseDsControl){
                        BaseDsControl dsControl = (BaseDsControl) control;
                        String bindField = dsControl.getBindField();
                        String dataSource = dsControl.getDataSource();
                        String dsType = dsControl.getDsType();
                        // 只有数据源控件才使用
                        if(!StringUtils.isEmpty(dataSource) && ("Main".equals(dsType) || "Ref".equals(dsType)
                                || "Entry".equals(dsType) || "Subentry".equals(dsType))){
                            // Only the first segment of dataSource is kept. For example,
                            // dataSource "x.entry1" with bindField "qty" gives "x.qty", which
                            // matches if any entity of form x has a qty field.
                            String key = dataSource.split("\\.")[0] + "." + bindField;
                            // One unmatched key is enough to send the whole template to the query
                            // provider, so the scan stops at the first miss.
                            if(!keySets.contains(key)){
                                isSimpleDs = false;
                                break pageFor;
                            }
                        }
                    }
                }
            }

            keySets.clear();
            // 都符合简单数据源条件
            if(isSimpleDs && !ExecuteContext.get().isPreview()){
                // 更新打印模版元数据
                String upVer = "1.001";
                metadata.setVersion(upVer);
                String sql = "update t_svc_printmeta set fversion=?,fdata=? where fid=?";
                SqlParameter[] sqlParams = new SqlParameter[]{
                        new SqlParameter("fversion", Types.VARCHAR,upVer),
                        new SqlParameter("fdata", Types.LONGNVARCHAR,metadata.toString()),
                        new SqlParameter("fid", Types.VARCHAR, metadata.getId())
                };
                DB.execute(DBRoute.basedata, sql,sqlParams);
            }
            return isSimpleDs;
        } catch (Exception e) {
            log.error(e);
            return true;
        }
    }

    /**
     * Field, flex and multi-basedata properties each add prefix plus their name. Item-class
     * properties add two keys, for their reference type's number and name properties. Other
     * complex properties recurse with the prefix extended by their own name; for example, prefix
     * "bill." and complex property "org" holding "number" give "bill.org.number".
     */
    private List<String> getAllFieldKey(String prefix, IDataEntityType dataEntityType) {
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        List<String> collection = new ArrayList<>(properties.size());
        for (IDataEntityProperty property : properties) {
            // 和打印模版页面取数一致，实体属性
            if (property instanceof FieldProp
                    || property instanceof FlexProp
                    || property instanceof MulBasedataProp) {
                collection.add(prefix + property.getName());
            } else if (property instanceof ItemClassProp) {
                ItemClassProp itemClassProp = (ItemClassProp) property;
                // If the number and name properties are called number and name, an item-class
                // property "item" under prefix "bill." adds "bill.item.number" and
                // "bill.item.name".
                RefEntityType refEntityType = (RefEntityType) itemClassProp.getComplexType();
                DynamicProperty numberProp = refEntityType.getProperty(refEntityType.getNumberProperty());
                collection.add(prefix + itemClassProp.getName() + "." + numberProp.getName());
                DynamicProperty nameProp = refEntityType.getProperty(refEntityType.getNameProperty());
                collection.add(prefix + itemClassProp.getName() + "." + nameProp.getName());
            } else if (property instanceof IComplexProperty) {
                IComplexProperty complexProperty = (IComplexProperty) property;
                Collection nodes;
                String prefixName = "";
                // A blank prefix starts the nested keys at the complex property's own name, with
                // no leading dot.
                if(StringUtils.isBlank(prefix)){
                    prefixName = complexProperty.getName() + ".";
                }else{
                    prefixName = prefix + complexProperty.getName() + ".";
                }

                nodes = getAllFieldKey(prefixName, complexProperty.getComplexType());
                collection.addAll(nodes);
            }
            if (property instanceof EntryProp) {
            }
        }
        return collection;
    }
}
