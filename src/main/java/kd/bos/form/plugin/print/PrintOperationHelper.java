/*
 * Static helpers for the print operation: printNewTpl turns either explicit print jobs or a
 * default template plus primary keys into PrintTask entries and submits them to the print service
 * as one PDF job. preview and mobilePreview then open the result attachments in forms on the
 * preview view and push that view's actions through the action view. After printing, recordPkIds
 * gathers the printed bill ids, and updatePrintCountField raises each bill's print-count fields by
 * one. fireAfterDoPrint lets the parent view's print plugins react to the print or stop further
 * handling. sortAndMergeJobs and sortAndMergeTasks reorder multi-id jobs or tasks to follow a
 * list's row order, then rejoin neighbouring entries that can share one job.
 */
package kd.bos.form.plugin.print;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.PrintCountProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.operate.printop.AfterDoPrintEventArgs;
import kd.bos.form.operate.printop.IPrintOperatePlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mservice.print.BosPrintBusinessService;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.PrintJob;
import kd.bos.print.api.PrintParam;
import kd.bos.print.api.PrintTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.session.EncreptSessionUtils;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.url.UrlService;

public class PrintOperationHelper {

    /**
     * Does nothing when the entity type id is null. Otherwise the union of bill ids from both job
     * lists is passed on; the set collapses duplicates, so a bill found in both lists is counted
     * once.
     */
    public static void recordPrintField(String entityTypeId, List<PrintJob> newPrintJobs, List<PrintJob> oldPrintJobs) {
        if (entityTypeId != null) {
            Set<Object> billIds = recordPkIds(entityTypeId, newPrintJobs, oldPrintJobs);
            // 执行更新
            updatePrintCountField(entityTypeId, new ArrayList<>(billIds));
        }
    }

    /**
     * Up to three attachments each open their own preview tab, whose src points at the download
     * endpoint for that task and attachment. With four or more, one modal result list opens that
     * receives only the task id. sendFormAction runs after every showForm, so each opened form is
     * pushed to the client through the action view.
     */
    public static void preview(IFormView actionView, IFormView previewView, Object printTaskId, List<PrtTaskResult.Attach> attachList) {
        // 附件不超过3个时逐个打开预览页签，否则打开打印结果列表
        if (attachList.size() <= 3) {
            for (PrtTaskResult.Attach attach : attachList) {
                FormShowParameter para = new FormShowParameter();
                para.setFormId("bos_printpreview");
                para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                Map<String, String> reservedSpace = new HashMap<>(1);
                reservedSpace.put("reservedSpace", "true");
                para.getOpenStyle().setCustParam(reservedSpace);
                // The domain context URL is concatenated before formatting, so only the two %s
                // placeholders are filled: the task id first, then the attachment id.
                para.setCustomParam("src", String.format(UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s",
                        printTaskId, attach.getAttachId()));
                previewView.showForm(para);
                actionView.sendFormAction(previewView);
            }
        } else {
            FormShowParameter para = new FormShowParameter();
            para.setFormId("bos_print_resultview");
            // 打印结果
            para.setCaption(ResManager.loadKDString("打印结果", "PrintDataProgressFormPlugin_0", "bos-noteprint", new Object[0]));
            para.getOpenStyle().setShowType(ShowType.Modal);
            para.setCustomParam("taskId", printTaskId);
            previewView.showForm(para);
            actionView.sendFormAction(previewView);
        }
    }

    /**
     * Only a single attachment gets a mobile preview. With none or several, a tip notification
     * asks the user to print on a computer. In both cases the action view sends the preview view's
     * actions afterwards.
     */
    public static void mobilePreview(IFormView actionView, IFormView previewView, Object printTaskId, List<PrtTaskResult.Attach> attachList) {
        // 只有一个附件时打开移动端预览
        if (attachList.size() == 1) {
            PrtTaskResult.Attach attach = attachList.get(0);
            String attachId = attach.getAttachId();
            String downloadUrl = UrlService.getDomainContextUrl() + "/print/download.do?taskId=%s&attachId=%s";
            // The isMobile flag is appended while the placeholders are still unformatted. Then the
            // task and attachment ids are filled in, so the complete formatted URL is what gets
            // passed to encryptSession.
            downloadUrl = PrintOperationHelper.wrapMobileUrl(downloadUrl);
            downloadUrl = EncreptSessionUtils.encryptSession(String.format(downloadUrl, printTaskId, attachId));
            MobileFormShowParameter para = new MobileFormShowParameter();
            para.setFormId("bos_printpreview_mobile");
            para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            para.setCustomParam("src", downloadUrl);
            // taskId and attachId travel alongside src because the mobile preview plugin uses them
            // to look up the attachment's stored file.
            para.setCustomParam("taskId", printTaskId);
            para.setCustomParam("attachId", attachId);
            previewView.showForm(para);
        } else {
            // 提示：打印预览的pdf文件超过1000页，请在电脑端进行打印。
            previewView.showTipNotification(ResManager.loadKDString("打印预览的pdf文件超过1000页，请在电脑端进行打印.",
                    "PrintDataProgressFormPlugin_5", "bos-noteprint", new Object[0]));
        }
        actionView.sendFormAction(previewView);
    }

    /**
     * 包装移动端打印参数
     */
    private static String wrapMobileUrl(String url){
       return url+"&isMobile=true";
    }

    /**
     * Explicit print jobs take priority: each becomes one billForm task carrying its bill ids,
     * form, page and template. Without jobs, a non-blank default template yields one task for the
     * given primary keys. If neither produces a task, the incoming print task id is returned
     * unchanged and nothing is printed; otherwise the id returned by doPrint is the result.
     */
    public static String printNewTpl(PrintOperateParam param) {

        List<PrintTask> taskList = new ArrayList<>(10);
        if (param.getPrintJobs() != null) {
            for (PrintJob job : param.getPrintJobs()) {
                PrintTask task = new PrintTask();
                task.setPkIds(job.getBillIds());
                task.setFormId(job.getFormId());
                task.setPageId(job.getPageId());
                task.setTplId(String.valueOf(job.getTemplateId()));
                task.setPrintType("billForm");
                taskList.add(task);
            }
        } else if (StringUtils.isNotBlank(param.getDefaultTplId())) {
            // An empty key list still prints for the report, dynamic and querylist types. For any
            // other type there is nothing to print, so the existing task id is returned.
            if(param.getPkIds().isEmpty() && !"report".equals(param.getPrintType())
                    && !"dynamic".equals(param.getPrintType())
                    && !"querylist".equals(param.getPrintType())){
                return param.getPrintTaskId();
            }

            PrintTask task = new PrintTask();
            task.setPkIds(param.getPkIds());
            task.setPageId(String.valueOf(param.getPageId()));
            task.setFormId(String.valueOf(param.getFormId()));
            task.setTplId(param.getDefaultTplId());
            task.setPrintType(param.getPrintType());
            taskList.add(task);
        }

        if (taskList.isEmpty()) {
            return param.getPrintTaskId();
        }

        PrintParam printParam = new PrintParam();
        // The page id is taken from the first task only, even when several jobs are submitted.
        printParam.setPageId(taskList.get(0).getPageId());
        //设置打印语言
        if(StringUtils.isBlank(param.getLang())){
            printParam.setPrintLang(RequestContext.get().getLang().toString());
        }else{
            printParam.setPrintLang(param.lang);
        }
        // Output is always exported as PDF, which is what the preview forms download.
        printParam.setExpType("pdf");
        printParam.setTaskList(taskList);
        printParam.setBillFormId(param.getFormId());
        printParam.setExtParam(param.getExtParam());
        BosPrintBusinessService service = (BosPrintBusinessService) ServiceFactory.getService(BosPrintBusinessService.class);
        String newPrintTaskId = service.doPrint(param.getPrintTaskId(), printParam);
        return newPrintTaskId;
    }

    /**
     * Returns an empty set when the entity type id is null. Null job lists are skipped rather than
     * failing.
     */
    public static Set<Object> recordPkIds(String entityTypeId, List<PrintJob> newPrintJobs, List<PrintJob> oldPrintJobs) {
        Set<Object> billIds = new HashSet<>(16);
        if (null != entityTypeId) {
            if (null != newPrintJobs) {
                for (PrintJob job : newPrintJobs) {
                    billIds.addAll(job.getBillIds());
                }
            }
            if (null != oldPrintJobs) {
                for (PrintJob job : oldPrintJobs) {
                    billIds.addAll(job.getBillIds());
                }
            }
        }
        return billIds;
    }

    /**
     * Finds the entity's print-count properties that have a non-blank alias, loads only the
     * primary key and those fields for the given bills, adds one to every such field and saves all
     * loaded objects together. Returns early when no keys are given or the entity has no such
     * field. Example: two bills whose counts are 0 and 3 end as 1 and 4.
     */
    public static void updatePrintCountField(String entityTypeId, List<Object> pkIds) {
        if (pkIds == null || pkIds.isEmpty()) {
            return;
        }
        String formId = entityTypeId;
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(formId);
        Map<String, IDataEntityProperty> allFields = dataEntityType.getFields();
        List<IDataEntityProperty> printCountProps = allFields.entrySet().stream()
                .filter(entry -> entry.getValue() instanceof PrintCountProp)
                .map(Map.Entry::getValue)
                .filter(prop -> StringUtils.isNotBlank(prop.getAlias()))
                .collect(Collectors.toList());
        if (printCountProps.isEmpty()) {
            return;
        }
        ISimpleProperty pkProp = dataEntityType.getPrimaryKey();
        QFilter[] qFilters = new QFilter[1];
        qFilters[0] = new QFilter(pkProp.getName(), "in", pkIds.toArray());
        String selectedFields = printCountProps.stream()
                .map(IMetadata::getName)
                .collect(Collectors.joining(","));
        // Bills whose key is not found are absent from the returned map and so are not updated.
        Map<Object, DynamicObject> dataEntites = BusinessDataServiceHelper.loadFromCache(formId, pkProp.getName() + "," + selectedFields, qFilters);
        for (DynamicObject dynamicObject : dataEntites.values()) {
            for (IDataEntityProperty printCountProp : printCountProps) {
                Integer printCount = (Integer) printCountProp.getValue(dynamicObject);
                printCountProp.setValue(dynamicObject, printCount + 1);
            }
        }
        // A save failure is rethrown as a KDException with a localized print-count error message,
        // keeping the original exception as the cause.
        try {
            SaveServiceHelper.save(dataEntites.values().toArray(new DynamicObject[dataEntites.size()]));
        } catch (Exception e) {
            throw new KDException(e, new ErrorCode("print-exception", "%s"), ResManager.loadKDString("更新打印次数时发生错误！", "AbstractPrint_33", "bos-noteprint", new Object[0]));
        }
    }

    /**
     * With a blank operate key no event is raised and true is returned. Otherwise an
     * AfterDoPrintEventArgs is built from the key, this view's printParam custom parameter and the
     * data's taskId. It is offered to the parent view's plugins in order, and only
     * IPrintOperatePlugin instances receive it. The loop stops as soon as one plugin clears
     * doNext, and that flag is returned.
     */
    public static boolean fireAfterDoPrint(IFormView thisView, IFormView parentView, String operateKey, Map<String, Object> data) {
        Object printTaskId = data.get("taskId");
        if (StringUtils.isNotBlank(operateKey)) {
            FormShowParameter formShowParameter = thisView.getFormShowParameter();
            Map<String, Object> printParam = (Map) formShowParameter.getCustomParam("printParam");
            AfterDoPrintEventArgs.EventOption eventOption = new AfterDoPrintEventArgs.EventOption();
            eventOption.setOperateKey(operateKey);
            eventOption.setPrintParam(printParam);
            // String.valueOf turns a missing taskId into the text "null" rather than a null value.
            eventOption.setTaskId(String.valueOf(printTaskId));
            AfterDoPrintEventArgs afterDoPrintEventArgs = new AfterDoPrintEventArgs(parentView, eventOption);
            FormViewPluginProxy formViewPluginProxy = (FormViewPluginProxy) parentView.getService(FormViewPluginProxy.class);
            List<IFormPlugin> plugIns = formViewPluginProxy.getPlugIns();
            for (IFormPlugin plugin : plugIns) {
                if (!afterDoPrintEventArgs.isDoNext()) {
                    break;
                }
                if (!(plugin instanceof IPrintOperatePlugin)) {
                    continue;
                }
                IPrintOperatePlugin printOperatePlugin = (IPrintOperatePlugin) plugin;
                printOperatePlugin.afterDoPrintOperation(afterDoPrintEventArgs);
            }
            return afterDoPrintEventArgs.isDoNext();
        }
        return true;
    }

    //对列表多id打印任务按照列表的排序重排，重排之后的任务合并相同的打印任务
    public static List<PrintJob> sortAndMergeJobs(List<Object> pkIds, List<PrintJob> oriJobs){
        // Empty keys or jobs return the original list untouched. A single sorted job needs no
        // merging. If no key matches any job, the sorted result is empty and mergeJobs returns an
        // empty list.
        if(CollectionUtils.isEmpty(pkIds) || CollectionUtils.isEmpty(oriJobs)){
            return oriJobs;
        }
        //重排序
        List<PrintJob> sJobs = sortJobs(pkIds, oriJobs);
        if(!CollectionUtils.isEmpty(sJobs) && sJobs.size() == 1){
            return sJobs;
        }
        //合并相同模板id和数据集中的打印任务
        return mergeJobs(oriJobs, sJobs);
    }

    //对报表多id打印任务按照报表的列表的排序重排，重排之后的任务合并相同的打印任务
    public static List<PrintTask> sortAndMergeTasks(List sortPkids,List<PrintTask> taskList) {
        // Same flow as sortAndMergeJobs, applied to PrintTask entries instead of PrintJob entries.
        if(CollectionUtils.isEmpty(sortPkids) || CollectionUtils.isEmpty(taskList)){
            return taskList;
        }
        //重排序
        List<PrintTask> sTasks = sortTasks(sortPkids, taskList);
        if(!CollectionUtils.isEmpty(sTasks) && sTasks.size() == 1){
            return sTasks;
        }
        //合并相同模板id和数据集中的打印任务
        return mergeTasks(taskList, sTasks);
    }

    /**
     * Builds one single-id copy for each pair of key and matching job, walking the keys in list
     * order, so the output follows the list's row order. A key found in two jobs yields two
     * copies, in job order; a key found in no job is dropped. Each copy gets a fresh one-element
     * bill id list, which mergeJobs later extends in place.
     */
    private static List<PrintJob> sortJobs(List<Object> pkIds, List<PrintJob> oriJobs){

        //排序
        List<PrintJob> sortJobs = new ArrayList<>(10);
        for(Object pkId : pkIds){
            for(PrintJob j : oriJobs){
                List<Object> billIdObj = j.getBillIds();
                if(billIdObj.contains(pkId)) {
                    PrintJob job = new PrintJob();
                    job.setBillId(j.getFormId());
                    job.setBillIds(Stream.of(pkId).collect(Collectors.toList()));
                    job.setDataProvider(j.getDataProvider());
                    job.setFormId(j.getFormId());
                    job.setName(j.getName());
                    job.setOrderBy(j.getOrderBy());
                    job.setPageId(j.getPageId());
                    job.setPrinterId(j.getPrinterId());
                    job.setSample(j.isSample());
                    job.setTemplateId(j.getTemplateId());
                    job.setType(j.getType());
                    job.setWorkFlowParams(j.getWorkFlowParams());
                    sortJobs.add(job);
                }
            }
        }
        return sortJobs;
    }

    /**
     * Walks the sorted single-id jobs and folds each run of neighbours into the first job of the
     * run. A neighbour is folded while both jobs have the same non-null template id and some
     * original job contains both of their ids; step then skips the folded jobs. Example: keys A,
     * B, C with original jobs J1 {tpl 1: A, C} and J2 {tpl 1: B}. A and B never share a job, nor
     * do B and C, so three jobs come back in list order A, B, C.
     */
    private static List<PrintJob> mergeJobs(List<PrintJob> oriJobs, List<PrintJob> sortJobs){

        List<PrintJob> resultJobs = new ArrayList<>(10);
        int step;
        for(int i=0;i<sortJobs.size();i+=step) {
            step = 1;
            PrintJob preJob = sortJobs.get(i);
            List<Object> billIds = preJob.getBillIds();
            while ((i+step)<sortJobs.size()) {
                PrintJob nextJob = sortJobs.get(i + step);
                //模板id相等
                if(null == preJob.getTemplateId() || null == nextJob.getTemplateId()
                        || !preJob.getTemplateId().equals(nextJob.getTemplateId())){
                    break;
                }
                // The check compares the run's first id with the next id, so each later member
                // must share an original job with the first one.
                boolean match = oriJobs.stream().anyMatch(o ->{
                    List<Object> bIds = o.getBillIds();
                    return bIds.contains(preJob.getBillIds().get(0)) && bIds.contains(nextJob.getBillIds().get(0));
                });
                //有相同的值模板id相等的
                if(!match){
                    break;
                }
                // billIds is preJob's own list, so adding to it changes the job that goes into the
                // result.
                billIds.addAll(nextJob.getBillIds());
                step++;
            }
            resultJobs.add(preJob);
        }
        return resultJobs;
    }

    /**
     * Mirrors sortJobs for PrintTask: one single-key copy for each pair of key and matching task,
     * in the order of sortPkids, carrying the task's metadata and workflow params.
     */
    private static List<PrintTask> sortTasks(List sortPkids, List<PrintTask> taskList) {

        List<PrintTask> sortTaskList = new ArrayList<>(16);
        for(Object sId : sortPkids){
            for (PrintTask t : taskList) {
                List<Object> pkIdsObj = t.getPkIds();
                if(pkIdsObj.contains(sId)) {
                    PrintTask pt = new PrintTask();
                    pt.setPkIds(Stream.of(sId).collect(Collectors.toList()));
                    pt.setFormId(t.getFormId());
                    pt.setPageId(t.getPageId());
                    pt.setTplId(t.getTplId());
                    pt.setPrintType(t.getPrintType());
                    pt.setMetadata(t.getMetadata());
                    pt.setWorkFlowParams(t.getWorkFlowParams());
                    sortTaskList.add(pt);
                }
            }
        }
        return sortTaskList;
    }

    /**
     * Mirrors mergeJobs: neighbouring single-key tasks are joined while their template ids are
     * equal and non-null and some original task holds both keys. The joined keys are appended to
     * the first task's list in place.
     */
    private static List<PrintTask> mergeTasks(List<PrintTask> taskList, List<PrintTask> sortTaskList) {
        List<PrintTask> resultTaskList = new ArrayList<>(16);
        int step;
        for(int i=0;i<sortTaskList.size();i+=step){
            step = 1;
            PrintTask preTask = sortTaskList.get(i);
            List<Object> pkIds = preTask.getPkIds();
            while ((i+step)<sortTaskList.size()){
                PrintTask nextTask = sortTaskList.get(i + step);
                //模板id相等
                if(null == preTask.getTplId() || null == nextTask.getTplId()
                        || !preTask.getTplId().equals(nextTask.getTplId())){
                    break;
                }
                boolean match = taskList.stream().anyMatch(o ->{
                    List<Object> bIds = o.getPkIds();
                    return bIds.contains(preTask.getPkIds().get(0)) && bIds.contains(nextTask.getPkIds().get(0));
                });
                //有相同的值模板id相等的
                if(!match){
                    break;
                }
                pkIds.addAll(nextTask.getPkIds());
                step++;
            }
            resultTaskList.add(preTask);
        }
        return resultTaskList;
    }

    /**
     * Input holder for printNewTpl. When printJobs is non-null, the page, default template and key
     * fields are not read for building tasks; formId is still passed on as the bill form id and
     * extParam as extra parameters.
     */
    public static class PrintOperateParam {
        private String pageId;
        private String formId;
        private String printTaskId;
        private String printType;
        private String defaultTplId;
        private String lang;
        private List<PrintJob> printJobs;
        private List<Object> pkIds;
        private Map<String,Object> extParam;

        public PrintOperateParam(String pageId, String formId, String printTaskId, String printType,String defaultTplId,String lang,
                                 List<Object> pkIds, List<PrintJob> printJobs, Map<String,Object> extParam) {
            this.pageId = pageId;
            this.formId = formId;
            this.lang = lang;
            this.printTaskId = printTaskId;
            this.printType = printType;
            this.defaultTplId = defaultTplId;
            this.printJobs = printJobs;
            this.pkIds = pkIds;
            this.extParam = extParam;
        }

        /**
         * Leaves lang and extParam null, so printNewTpl then prints in the request language.
         */
        public PrintOperateParam(String pageId, String formId, String printTaskId, String printType,String defaultTplId,
                                 List<Object> pkIds, List<PrintJob> printJobs) {
            this.pageId = pageId;
            this.formId = formId;
            this.printTaskId = printTaskId;
            this.printType = printType;
            this.defaultTplId = defaultTplId;
            this.printJobs = printJobs;
            this.pkIds = pkIds;
        }

        public String getPageId() {
            return pageId;
        }

        public String getFormId() {
            return formId;
        }

        public String getLang() {
            return lang;
        }

        public String getPrintTaskId() {
            return printTaskId;
        }

        public String getPrintType() {
            return printType;
        }

        public String getDefaultTplId() {
            return defaultTplId;
        }

        public List<PrintJob> getPrintJobs() {
            return printJobs;
        }

        public List<Object> getPkIds() {
            return pkIds;
        }

        public Map<String, Object> getExtParam() {
            return extParam;
        }
    }

}
