/*
 * Connects form views to a print-condition service whose class is loaded by name through
 * TypesContainer and called by reflection via MethodUtils, so this class has no compile-time
 * dependency on that service. newPrintCondition asks the service, through
 * buildPrintJobByNewCondition, for print jobs. It then either opens the bos_selecttemplate modal
 * form or hands the jobs back, reporting which happened as the integer in a Tuple.
 * showSelectPrintNew fills that form's custom parameters, and setJob and diffPrintJobs sort the
 * jobs by template type read from bos_manageprinttpl. Reflection failures are logged and returned
 * as false or an empty map, never thrown.
 */
package kd.bos.condition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.PrintJob;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.beanutils.MethodUtils;

/**
 * @description 新打印条件工具类
 */
public class PrintConditionUtils {

    /**
     * Written to only when a reflective call fails.
     */
    private static final Log log = LogFactory.getLog(PrintConditionUtils.class);

    /**
     * Resource project name handed to ResManager when loading the localized prompt texts below.
     */
    private static final String BOS_NOTEPRINT = "bos-noteprint";


    /**
     * 类名
     */
    private static final String CLASS_NAME = "kd.bos.print.business.scheme.service.PrintConditionServiceImpl";

    /**
     * 判断打印条件方案中是否存在数据包含这个单据类型的
     * @param entityTypeId 单据类型
     * @return true 表示有
     */
    public static boolean haveNewPrintCondition(String entityTypeId) {
        // A blank id returns false before any reflection is attempted.
        if (StringUtils.isBlank(entityTypeId)) {
            return false;
        }

        String className = CLASS_NAME;
        try {
            // Each call resolves the class and creates a fresh instance with newInstance; nothing
            // is cached here, so the service class needs an accessible no-argument constructor.
            Class<?> factory = TypesContainer.getOrRegister(className);
            return (Boolean) MethodUtils.invokeMethod(factory.newInstance(),"haveNewPrintCondition",new Object[]{entityTypeId});
        } catch (Exception e) {
            // Every failure lands here, including class lookup, instantiation and a non-Boolean
            // result failing the cast. Callers therefore cannot tell "no condition configured"
            // apart from an error.
            log.error("反射调用服务方法校验单据是否配置新打印条件出异常", e);
            return false;
        }
    }

    /**
     * 打印条件构造打印任务
     * @param billFormNumber 打印的单据
     * @param pkIds 选择的数据行
     * @param wfParams 打印任务需要用的参数,如：打印模板名字这些可能
     * @param defaultPrinter 默认打印机
     * @return 服务返回的结果，出现异常时为空
     */
    public static Map<String, Object> buildPrintJobByNewCondition(IFormView view, String billFormNumber, List<Object> pkIds, Map<String, Object> wfParams, Object defaultPrinter) {

        String className = CLASS_NAME;
        try {
            Class<?> factory = TypesContainer.getOrRegister(className);
            // The caption is read without null checks, so a missing form config or caption raises
            // an exception that the catch below turns into an empty map.
            String caption = view.getFormShowParameter().getFormConfig().getCaption().getLocaleValue();
            // invokeMethod finds the target by name and the runtime types of these arguments, so
            // their order must match the service method's parameter list.
            Object[] params = new Object[]{billFormNumber, pkIds, view, defaultPrinter, caption, wfParams};
            return (Map) MethodUtils.invokeMethod(factory.newInstance(), "buildPrintJobByCondition", params);
        } catch (Exception e) {
            log.error("反射调用服务方法构建打印任务出现异常", e);
            // An empty map has no "status" key, which makes newPrintCondition report -1.
            return Collections.emptyMap();
        }
    }

    /**
     * 是否显示提示框
     *
     * @param view                 页面视图
     * @param billFormNumber       提示框来源于哪个单据
     * @param type                 业务类型
     * @param pkIds                选中的数据
     * @param printerId            打印机,需要单打印机返回就可以
     * @return 封装了打印任务和状态值（0 已弹出选择框，1 直接使用打印任务，-1 构建失败）
     */
    public static Tuple<Integer, List<PrintJob>> newPrintCondition(IFormView view,
                                                                   String billFormNumber,
                                                                   String type,
                                                                   List<Object> pkIds,
                                                                   Object printerId, boolean showSelectPrintForm) {

        // Always starts empty; this entry point passes no workflow parameters of its own.
        Map<String, Object> workflowParam = new HashMap<>(16);

        // A null printerId is sent as an empty string.
        Map<String, Object> result = buildPrintJobByNewCondition(view, billFormNumber, pkIds, workflowParam, printerId == null ? "" : printerId);
        // Only status "0" counts as success. toString lets both the string "0" and the number 0
        // match.
        if (result.get("status") != null && "0".equals(result.get("status").toString())) {
            Object unMatchBillIdObj = result.get("unMatchBillIds");
            Object unUseTempIdObj = result.get("unUseTempIds");
            Object jobObj = result.get("jobs");
            List<PrintJob> jobs = new ArrayList<>(0);
            List<Object> unMatchBillIds = null;
            List<String> unUseTempIds = null;
            if (unMatchBillIdObj instanceof List) {
                unMatchBillIds = (List<Object>) unMatchBillIdObj;
            }
            if (unUseTempIdObj instanceof List) {
                unUseTempIds = (List<String>) unUseTempIdObj;
            }
            // The jobs are written to JSON and read back so that the list holds real PrintJob
            // objects, whatever element type the reflective call produced.
            if (jobObj instanceof List) {
                String jobStr = SerializationUtils.toJsonString(jobObj);
                if (StringUtils.isNotBlank(jobStr)) {
                    jobs = (List<PrintJob>) SerializationUtils.fromJsonStringToList(jobStr, PrintJob.class);
                }
            }
            // If any bill matched no condition, the selection form opens with an empty matchIds
            // set and isShowPrintType false. Status 0 is returned together with the jobs built for
            // the bills that did match.
            if (!CollectionUtils.isEmpty(unMatchBillIds)) {
                showSelectPrintNew(view, billFormNumber, type, jobs, unMatchBillIds, unUseTempIds, new LinkedHashSet<>(0), false, showSelectPrintForm, pkIds);
                return new Tuple<>(0, jobs);
            }
            // 单笔
            if (!CollectionUtils.isEmpty(pkIds) && pkIds.size() == 1 && !CollectionUtils.isEmpty(jobs) && jobs.size() > 1) {
                // The LinkedHashSet keeps job order and drops repeated template ids.
                Set<String> matchIds = new LinkedHashSet<>(16);
                for (PrintJob job : jobs) {
                    matchIds.add(String.valueOf(job.getTemplateId()));
                }
                showSelectPrintNew(view, billFormNumber, type, jobs, unMatchBillIds, unUseTempIds, matchIds, true, showSelectPrintForm, pkIds);
                return new Tuple<>(0, jobs);
            } else {
                // Also reached when pkIds or jobs are empty, or when several rows were all
                // matched; status 1 tells the caller to print the jobs directly.
                return new Tuple<>(1, jobs);
            }
        } else {
            // Reached when the status is missing or is anything other than "0", including the
            // empty map returned after a reflection failure.
            return new Tuple<>(-1, Collections.emptyList());
        }
    }

    /**
     * 是否显示提示框
     *
     * @param view                 页面视图
     * @param billFormNumber       提示框来源于哪个单据
     * @param type                 业务类型
     * @param pkIds                选中的数据
     * @param printerId            打印机,需要单打印机返回就可以
     * @return 封装了打印任务和状态值（0 已弹出选择框，1 直接使用打印任务，-1 构建失败）
     */
    @Deprecated
    public static Tuple<Integer, List<PrintJob>> newPrintCondition(IFormView view,
                                                                   String billFormNumber,
                                                                   String type,
                                                                   List<Object> pkIds,
                                                                   Object printerId) {
        // Keeps the old signature working by passing showSelectPrintForm as false.
        return newPrintCondition(view, billFormNumber, type, pkIds, printerId, false);
    }

    /**
     * Builds the modal bos_selecttemplate form parameters and shows it on the given view; the
     * prompt text and job lists depend on which of the two call sites in newPrintCondition reached
     * it.
     */
    private static void showSelectPrintNew(IFormView view, String entityId, String type, List<PrintJob> jobs, List<Object> unMatchBillIds, List<String> unUseTempIds, Set<String> matchFilterTemplateId, boolean isShowPrintType, boolean showSelectPrintForm, List<Object> sortPkIds) {
        FormShowParameter param = new FormShowParameter();
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setFormId("bos_selecttemplate");
        param.setCustomParam("formid", entityId);

        String caption = "";
        FormShowParameter formShowParameter = view.getFormShowParameter();
        FormConfig fc = formShowParameter.getFormConfig();
        if (fc != null && fc.getCaption() != null) {
            caption = fc.getCaption().getLocaleValue();
        }
        param.setCustomParam("jobname", caption);

        // With no jobs at all, the "not matched" prompt is used. If there are jobs but some bills
        // are unmatched, the batch prompt is used and the job lists are attached. Otherwise the
        // text stays empty unless the print-type block below replaces it.
        String text = "";
        if (CollectionUtils.isEmpty(jobs)) {
            text = ResManager.loadKDString("由于打印条件未匹配成功，请选择打印模板。", "AbstractPrint_2", BOS_NOTEPRINT);
        } else if (!CollectionUtils.isEmpty(unMatchBillIds)) {
            setJob(jobs, param);
            text = ResManager.loadKDString("批量打印时，存在不满足条件的数据，请选择打印模板。", "AbstractPrint_7", BOS_NOTEPRINT);
        }

        param.setCustomParam("text", text);
        // unUseTempIds may be null here and is serialized as it is.
        param.setCustomParam("invisibleFilterTemplateId", SerializationUtils.toJsonString(unUseTempIds));
        param.setCustomParam("pkids", unMatchBillIds);
        param.setCustomParam("sortPkids", sortPkIds);
        // Any type other than printexportexcel or print falls back to printpreview.
        // showSelectPrintForm is forwarded only for print.
        if ("printexportexcel".equals(type)) {
            param.setCustomParam("type", "printexportexcel");
        } else if ("print".equals(type)) {
            param.setCustomParam("type", "print");
            param.setCustomParam("showSelectPrintForm", showSelectPrintForm);
        } else {
            param.setCustomParam("type", "printpreview");
        }
        param.setCustomParam("isShowPrintType", isShowPrintType);

        // Only the single-row, multi-template path sets this flag. It overrides the prompt,
        // attaches the job lists and passes the matched template ids.
        if (isShowPrintType) {
            setJob(jobs, param);
            text = ResManager.loadKDString("由于打印条件匹配多个模板，请选择打印方式。", "AbstractPrint_38", BOS_NOTEPRINT);
            param.setCustomParam("text", text);
            param.setCustomParam("matchFilterTemplateId", SerializationUtils.toJsonString(matchFilterTemplateId));
        }
        param.setCustomParam("from", "newprintcondition");
        view.showForm(param);
    }

    /**
     * 新旧打印模板的区分调用
     */
    private static void setJob(List<PrintJob> jobs, FormShowParameter param) {
        // Only non-empty lists are added, so the form may receive one key, both keys or neither.
        Map<String, List<PrintJob>> diffJobs = diffPrintJobs(jobs);
        List<PrintJob> newPrintJobs = diffJobs.get("newPrintJobs");
        if (!CollectionUtils.isEmpty(newPrintJobs)) {
            param.setCustomParam("newPrintJobs", SerializationUtils.toJsonString(newPrintJobs));
        }
        List<PrintJob> oldPrintJobs = diffJobs.get("oldPrintJobs");
        if (!CollectionUtils.isEmpty(oldPrintJobs)) {
            param.setCustomParam("oldPrintJobs", SerializationUtils.toJsonString(oldPrintJobs));
        }
    }

    /**
     * 区分新老模板
     */
    private static Map<String, List<PrintJob>> diffPrintJobs(List<PrintJob> jobs) {
        // Null template ids are still collected here; they are only skipped in the loop below.
        List<Object> tplIds = jobs.stream().map(PrintJob::getTemplateId).collect(Collectors.toList());
        Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper.loadFromCache("bos_manageprinttpl",
                "id,type,printtplid_id",
                new QFilter[]{new QFilter("PRINTTPLID", "in", tplIds)});
        Map<String, String> config = new HashMap<>(16);
        for (DynamicObject obj : dynamicObjectMap.values()) {
            String type = obj.getString("type");
            String tplId = obj.getString("printtplid_id");
            // If two records share a template id, the last one read wins.
            config.put(tplId, type);
        }
        List<PrintJob> oldPrintJobs = new ArrayList<>(10);
        List<PrintJob> newPrintJobs = new ArrayList<>(10);
        for (PrintJob job : jobs) {
            // Jobs without a template id end up in neither list.
            if (job.getTemplateId() != null) {
                String type = config.get(job.getTemplateId().toString());
                // Only type "B" counts as new. A missing record or any other type goes to the old
                // list; for example, template 101 stored with "B" is new, and template 102 with no
                // record is old.
                if ("B".equals(type)) {
                    newPrintJobs.add(job);
                } else {
                    oldPrintJobs.add(job);
                }
            }
        }

        Map<String, List<PrintJob>> result = new HashMap<>(2);
        result.put("oldPrintJobs", oldPrintJobs);
        result.put("newPrintJobs", newPrintJobs);
        return  result;
    }

    /**
     * Uses the same reflective pattern as the other service calls. The returned object is cast to
     * the map type without checks, and any failure yields an empty map.
     */
    public static Map<Object, List<Object>> getMatchIdsWithTemplate(String billFormNumber, List<Object> pkIds) {

        String className = CLASS_NAME;
        try {
            Class<?> factory = TypesContainer.getOrRegister(className);
            Object[] params = new Object[]{billFormNumber, pkIds};
            return (Map) MethodUtils.invokeMethod(factory.newInstance(), "getMatchIdsWithTemplate", params);
        } catch (Exception e) {
            log.error("反射调用服务方法构建打印模版映射数据ID出现异常", e);
            return Collections.emptyMap();
        }
    }
}
