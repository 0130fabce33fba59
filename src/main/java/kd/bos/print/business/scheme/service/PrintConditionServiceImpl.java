/*
 * Assigns each selected bill a print template using the form's condition settings, then builds
 * print jobs from those matches. Settings come from PrintConditionHelpUtils.validateCondition.
 * Only enabled settings whose template passes checkTemplatePerm are kept. Each kept type-1 setting
 * has its filter condition run as a query limited to the given primary keys, and the first type-2
 * setting takes the bills no type-1 filter matched. buildPrintJobByCondition turns the matches
 * into job maps and reorders them through sortJobs and mergeJobs so they follow the caller's bill
 * order, while getMatchIdsWithTemplate returns only a template-to-ids map.
 */
package kd.bos.print.business.scheme.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.business.scheme.dao.PrintConditionDao;
import kd.bos.print.business.scheme.entity.ComplexSettingItem;
import kd.bos.print.business.scheme.util.PrintConditionHelpUtils;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserService;

public class PrintConditionServiceImpl implements IPrintConditionService {

    @Override
    public boolean haveNewPrintCondition(String billFormNumber) {
        Map<String, Object> result = PrintConditionDao.getPrintConditionByBillNumber(billFormNumber);
        // True only when the DAO returned a non-empty map whose "condition" entry is present and
        // not blank; an empty map or a missing entry gives false.
        return (!result.isEmpty()) && (result.get("condition") != null)
                && StringUtils.isNotBlank(result.get("condition"));
    }

    /**
     * Returns a map with status, message, jobs, unMatchBillIds and unUseTempIds; if validation
     * fails, the helper's own result map is returned and none of the steps below run.
     */
    @Override
    public Map<String, Object> buildPrintJobByCondition(String billFormNumber, List<Object> pkIds, IFormView view,
                                                        Object printerId, String caption, Map<String, Object> workflowParam) {
        // Nothing below changes status, so every map this method builds reports 0.
        int status = 0;
        Map<String, Object> result = new HashMap<>();
        Tuple<Boolean, Object> validateResult = PrintConditionHelpUtils.validateCondition(billFormNumber);
        // On failure item2 is the map to hand back, and on success it is the list of settings;
        // both casts depend on that.
        if (!validateResult.item1) {
            return (Map<String, Object>) validateResult.item2;
        }
        List<ComplexSettingItem> objs = (List<ComplexSettingItem>) validateResult.item2; // 配置对象

        // 检查校验格式条件，并返回待校验权限的模板
        Tuple<StringBuilder, List<String>> checkResult = PrintConditionHelpUtils.checkCondition(objs);
        StringBuilder messages = checkResult.item1;
        // 校验模板权限，返回可用的模板
        List<String> enableTemplates = PrintConditionHelpUtils.checkTemplatePerm(billFormNumber, checkResult.item2);
        // 可用的过滤配置
        List<ComplexSettingItem> availableFilterSetting = objs.stream()
                .filter(p -> p.isEnable()
                        && StringUtils.isNotBlank(p.getFiltertemplateid())
                        && enableTemplates.contains(p.getFiltertemplateid()))
                .collect(Collectors.toList());
        // Holds one job per type-1 setting that matched at least one bill, so a bill matched by
        // several filters appears in several jobs.
        List<Map<String, Object>> jobs = new ArrayList<>(10);
        List<Map<String, Object>> sJobs = new ArrayList<>(10);
        MainEntityType dt = EntityMetadataCache.getDataEntityType(billFormNumber);
        // Gets the template id of each type-1 setting that is evaluated, whether or not its filter
        // matched any bill.
        List<String> unUseTemplateIds = new ArrayList<>(10);
        for (ComplexSettingItem item : availableFilterSetting) {
            // Only type-1 settings with a non-blank condition are run as filters here; type 2 is
            // handled below and other types are ignored.
            if (StringUtils.isNotBlank(item.getFiltercondition()) && item.getFiltertype() == 1) {
                FilterCondition filterCondition;
                // The condition may be stored as JSON text or as an object; an object is
                // serialized to JSON first so that both forms go through the same parser.
                if (item.getFiltercondition() instanceof String) {
                    filterCondition = SerializationUtils.fromJsonString(item.getFiltercondition().toString(),
                            FilterCondition.class);
                } else {
                    filterCondition = SerializationUtils.fromJsonString(
                            SerializationUtils.toJsonString(item.getFiltercondition()), FilterCondition.class);
                }
                FilterBuilder filterBuilder = new FilterBuilder(dt, filterCondition, true);
                filterBuilder.setTimeService(new TimeService());
                filterBuilder.setUserService(new UserService());
                filterBuilder.buildFilter(true);
                String pkName = dt.getPrimaryKey().getName();
                // The condition filter is paired with a primary-key filter so that only bills from
                // pkIds are loaded, e.g. pkIds [1,2,3] and a condition matching bills 2 and 5 load
                // only bill 2.
                QFilter[] list = new QFilter[] { filterBuilder.getQFilter(), new QFilter(pkName, "in", pkIds) };
                Map<Object, DynamicObject> filterObjs = BusinessDataServiceHelper.loadFromCache(billFormNumber, list);
                // A setting that matched nothing adds no job, so no job ever has an empty bill
                // list.
                if (filterObjs.size() > 0) {
                    // The loaded map is keyed by primary key, so its keys become this job's bill
                    // ids; their final order is set later by sortAndMergeJobs.
                    List<Object> billIds = new ArrayList<Object>(filterObjs.keySet());
                    Map<String, Object> job = new HashMap<>(16);
                    job.put("pageId", view.getPageId());
                    job.put("formId", billFormNumber);
                    // 格式条件匹配的单据id列表
                    job.put("billIds", billIds);
                    job.put("printerId", printerId);
                    job.put("templateId", item.getFiltertemplateid());
                    job.put("name", caption);
                    job.put("workFlowParams", workflowParam);
                    jobs.add(job);
                }
                unUseTemplateIds.add(item.getFiltertemplateid());
            }
        }

        // 其他类型过滤条件，只取第一个，用于匹配其余单据
        Optional<ComplexSettingItem> other = availableFilterSetting.stream()
                .filter(setting -> setting.getFiltertype() == 2).findFirst();
        // Filled only when no type-2 setting exists; with a type-2 setting it stays empty.
        List<Object> unMatchBillIds = new ArrayList<>(10);
        if (other.isPresent()) {
            ComplexSettingItem otherSetting = other.get();
            if (enableTemplates.contains(otherSetting.getFiltertemplateid()))//对其他条件的模板有权限
            {
                // 其余单据id
                List<Object> otherMatchIds = new ArrayList<>();
                for (int i = 0; i < pkIds.size(); i++) {
                    Object id = pkIds.get(i);
                    // 按原始单据列表顺序遍历，保证顺序不乱
                    boolean isMatch = jobs.stream().anyMatch(p -> {
                        Object billIdObj = p.get("billIds");
                        if (billIdObj instanceof List) {
                            List<Object> billIds1 = (List<Object>) billIdObj;
                            return billIds1.contains(id);
                        }
                        return false;
                    });
                    if (!isMatch) {
                        otherMatchIds.add(id);
                    }
                }
                // 如果有剩余id则增加jobs
                if (!otherMatchIds.isEmpty()) {
                    Map<String, Object> job = new HashMap<>(16);
                    job.put("pageId", view.getPageId());
                    job.put("formId", billFormNumber);
                    job.put("billIds", otherMatchIds);
                    job.put("printerId", printerId);
                    job.put("templateId", otherSetting.getFiltertemplateid());
                    job.put("name", caption);
                    job.put("workFlowParams", workflowParam);
                    jobs.add(job);
                }
            }

        } else {
            // 没有可用的其他条件，返回未匹配的单据
            // 按原始单据列表顺序遍历，保证顺序不乱
            for (int i = 0; i < pkIds.size(); i++) {
                Object id = pkIds.get(i);
                boolean isMatch = jobs.stream().anyMatch(p -> {
                    Object billIdObj = p.get("billIds");
                    if (billIdObj instanceof List) {
                        List<Object> billIds1 = (List<Object>) billIdObj;
                        return billIds1.contains(id);
                    }
                    return false;
                });
                if (!isMatch) {
                    unMatchBillIds.add(id);
                }
            }
        }
        // 连续相同模板的作业合并
        sJobs = sortAndMergeJobs(pkIds, jobs);
        result.put("status", status);
        result.put("message", messages.toString());
        result.put("jobs", sJobs);
        result.put("unMatchBillIds", unMatchBillIds);
        result.put("unUseTempIds", unUseTemplateIds);
        return result;
    }

    /**
     * @Description: 根据过滤条件匹配单据，返回各模板对应的单据ids
     * @Param: [billFormNumber, pkIds] 单据标识，单据id
     * @return: java.util.Map 模板id到匹配单据id列表的映射
     */
    @Override
    public Map<Object, List<Object>> getMatchIdsWithTemplate(String billFormNumber, List<Object> pkIds) {
        Map<Object, List<Object>> result = new HashMap<>(16);
        Tuple<Boolean, Object> validateResult = PrintConditionHelpUtils.validateCondition(billFormNumber);
        // Unlike buildPrintJobByCondition, item2 is read before item1 is checked. On failure it is
        // used as a list of items only when it is a list.
        List<ComplexSettingItem> objs = validateResult.item2 instanceof List
                ? (List<ComplexSettingItem>) validateResult.item2 : Collections.emptyList(); // 配置对象

        // On failure every setting's template id maps to an empty list, so callers see the
        // templates with no bills; if item2 is not a list, the map is empty.
        if (!validateResult.item1) {
            for (ComplexSettingItem obj : objs) {
                result.put(obj.getFiltertemplateid(), Collections.emptyList());
            }
            return result;
        }

        Tuple<StringBuilder, List<String>> checkResult = PrintConditionHelpUtils.checkCondition(objs);
        List<String> enableTemplates = PrintConditionHelpUtils.checkTemplatePerm(billFormNumber, checkResult.item2);

        List<ComplexSettingItem> availableFilterSetting = objs.stream()
                .filter(
                        p -> p.isEnable()
                                && StringUtils.isNotBlank(p.getFiltertemplateid())
                                && enableTemplates.contains(p.getFiltertemplateid()))
                .collect(Collectors.toList());

        MainEntityType dt = EntityMetadataCache.getDataEntityType(billFormNumber);
        // Union of the bills matched by any type-1 filter, which the type-2 template must not
        // take.
        Set<Object> matchIds = new HashSet<>(10);
        for (ComplexSettingItem item : availableFilterSetting) {
            if (StringUtils.isNotBlank(item.getFiltercondition()) && item.getFiltertype() == 1) {
                FilterCondition filterCondition;
                if (item.getFiltercondition() instanceof String) {
                    filterCondition = SerializationUtils.fromJsonString(item.getFiltercondition().toString(),
                            FilterCondition.class);
                } else {
                    filterCondition = SerializationUtils.fromJsonString(
                            SerializationUtils.toJsonString(item.getFiltercondition()), FilterCondition.class);
                }
                FilterBuilder filterBuilder = new FilterBuilder(dt, filterCondition, true);
                filterBuilder.setTimeService(new TimeService());
                filterBuilder.setUserService(new UserService());
                filterBuilder.buildFilter(true);
                String pkName = dt.getPrimaryKey().getName();
                QFilter[] list = new QFilter[] { filterBuilder.getQFilter(), new QFilter(pkName, "in", pkIds) };
                Map<Object, DynamicObject> filterObjs = BusinessDataServiceHelper.loadFromCache(billFormNumber, list);
                if (filterObjs.size() > 0) {
                    List<Object> billIds = new ArrayList<Object>(filterObjs.keySet());
                    // If two type-1 settings share a template id, the later put replaces the
                    // earlier ids in result, while matchIds still holds both sets.
                    result.put(item.getFiltertemplateid(), billIds);
                    matchIds.addAll(billIds);
                }
            }
        }

        // 其他类型过滤条件，只取第一个，用于匹配其余单据
        Optional<ComplexSettingItem> other = availableFilterSetting.stream()
                .filter(setting -> setting.getFiltertype() == 2).findFirst();
        if (other.isPresent()) {
            ComplexSettingItem otherSetting = other.get();
            if (enableTemplates.contains(otherSetting.getFiltertemplateid())) {
                // 其余单据id
                List<Object> otherMatchIds = new ArrayList<>();
                for (int i = 0; i < pkIds.size(); i++) {
                    Object id = pkIds.get(i);
                    // 按原始单据列表顺序遍历，保证顺序不乱
                    boolean isMatch = matchIds.contains(id);
                    if (!isMatch) {
                        otherMatchIds.add(id);
                    }
                }
                // 如果有剩余id则增加
                if (!otherMatchIds.isEmpty()) {
                    // When there is no type-2 setting, bills matched by no filter appear under no
                    // key.
                    result.put(otherSetting.getFiltertemplateid(), otherMatchIds);
                }
            }
        }
        return result;
    }

    /**
     * @Description: 按单据顺序拆分作业，并将连续相同模板的作业合并
     * @Param: [pkIds, oriJobs]
     * @return: 排序合并后的作业列表
     */
    private List<Map<String, Object>> sortAndMergeJobs(List<Object> pkIds, List<Map<String, Object>> oriJobs) {
        // With no ids or no jobs the list is returned unchanged and the split is skipped.
        if (CollectionUtils.isEmpty(pkIds) || CollectionUtils.isEmpty(oriJobs)) {
            return oriJobs;
        }
        List<Map<String, Object>> sJobs = sortJobs(pkIds, oriJobs);
        // A single split job has nothing to merge with.
        if (!CollectionUtils.isEmpty(sJobs) && sJobs.size() == 1) {
            return sJobs;
        }
        return mergeJobs(oriJobs, sJobs);
    }

    /**
     * Walks the split jobs and folds each run of neighbours into the run's first job. Example:
     * pkIds [A,B,C] with jobs T1{A,B} and T2{C} split into A/T1, B/T1, C/T2 and merge to T1{A,B},
     * T2{C}. With T1{A,C} and T2{B}, no neighbours share a template, so T1{A}, T2{B}, T1{C} keep
     * the bill order.
     */
    private List<Map<String, Object>> mergeJobs(List<Map<String, Object>> oriJobs, List<Map<String, Object>> sortJobs) {
        List<Map<String, Object>> resultJobs = new ArrayList<>(10);
        int i = 0;
        while (i < sortJobs.size()) {
            int step = 1;
            Map<String, Object> preJob = sortJobs.get(i);
            // This is the first job's own list, so appending to it grows that job in place; the
            // lists come from sortJobs, so the lists in oriJobs are not touched.
            List billIds = (List) preJob.get("billIds");
            while (i + step < sortJobs.size()) {
                Map<String, Object> nextJob = sortJobs.get(i + step);
                // 相邻合并条件：模板id相同，且两张单据属于同一个原始作业
                if (null != preJob.get("templateId") && null != nextJob.get("templateId")
                        && preJob.get("templateId").equals(nextJob.get("templateId"))) {
                    final List currentBillIds = billIds;
                    // Some original job must also list both the run's first bill and the next
                    // bill, so two bills that share a template through different original jobs
                    // stay in separate jobs.
                    boolean match = oriJobs.stream().anyMatch(o -> {
                        List<Object> bIds = (List) o.get("billIds");
                        return bIds.contains(currentBillIds.get(0))
                                && bIds.contains(((List) nextJob.get("billIds")).get(0));
                    });
                    if (!match) {
                        break;
                    }
                    billIds.addAll((List) nextJob.get("billIds"));
                    step++;
                } else {
                    break;
                }
            }
            resultJobs.add(preJob);
            // Skips every job folded into preJob, e.g. a run of three adds 3.
            i += step;
        }
        return resultJobs;
    }

    /**
     * For each bill in pkIds order, adds one single-bill copy for each original job that lists it.
     * A bill found in two jobs gives two entries in oriJobs order, and a bill found in no job
     * gives none.
     */
    private List<Map<String, Object>> sortJobs(List<Object> pkIds, List<Map<String, Object>> oriJobs) {
        List<Map<String, Object>> sortJobs = new ArrayList<>(10);
        // 类似sql的join on，根据单据排序，获取排好序的job
        for (Object pkId : pkIds) {
            for (Map<String, Object> j : oriJobs) {
                Object billIdObj = j.get("billIds");
                if (billIdObj instanceof List && ((List) billIdObj).contains(pkId)) {
                    // 拆分作业
                    Map<String, Object> job = new HashMap<>(16);
                    job.put("pageId", j.get("pageId"));
                    job.put("formId", j.get("formId"));
                    // Each split job gets its own new list holding only this bill, which mergeJobs
                    // later appends to.
                    job.put("billIds", Stream.of(pkId).collect(Collectors.toList()));
                    job.put("printerId", j.get("printerId"));
                    job.put("templateId", j.get("templateId"));
                    job.put("name", j.get("name"));
                    job.put("workFlowParams", j.get("workFlowParams"));
                    sortJobs.add(job);
                }
            }
        }
        return sortJobs;
    }
}
