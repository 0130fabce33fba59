/*
 * Checks the print conditions stored for a bill form and narrows them down to usable template ids.
 * validateCondition loads the stored condition through PrintConditionDao and parses it into
 * ComplexSettingItem objects. It returns TRUE with that list, or FALSE with a status/message/jobs
 * map. checkCondition takes such a list, looks up the templates of its enabled items, and returns
 * a tip naming deleted or disabled templates along with the enabled ids. checkTemplatePerm keeps
 * only the ids found in a per-user permission map fetched by reflection from a service loaded by
 * class name.
 */
package kd.bos.print.business.scheme.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.business.scheme.dao.PrintConditionDao;
import kd.bos.print.business.scheme.entity.ComplexSettingItem;

import org.apache.commons.beanutils.MethodUtils;

/**
 * 打印条件帮助类
 */
public class PrintConditionHelpUtils {

    private static Log logger = LogFactory.getLog(PrintConditionHelpUtils.class);

    private PrintConditionHelpUtils() {
    }

    /**
     * 校验打印条件，主要判断打印条件是否存在以及该条件是否生效
     */
    public static Tuple<Boolean, Object> validateCondition(String billFormNumber) {
        StringBuilder messages = new StringBuilder();
        // Every path that reports status sets it to -1; the success path returns before status is
        // ever used.
        int status = 0;
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> conditionMap = PrintConditionDao.getPrintConditionByBillNumber(billFormNumber);
        // A missing record (empty map) and a record whose condition is null both count as "no
        // condition set".
        if (conditionMap.isEmpty() || conditionMap.get("condition") == null) {
            status = -1;
            messages.append(ResManager.loadKDString("未设置打印条件。", "PrintConditionHelpUtils_1", "bos-print-business", new Object[0]));
            result.put("status", status);
            result.put("message", messages.toString());
            result.put("jobs", Collections.emptyList());
            return new Tuple(Boolean.FALSE, result);
        } else {
            Object conditionObj = conditionMap.get("condition");
            // The stored condition is a JSON array that is parsed into ComplexSettingItem objects.
            List<ComplexSettingItem> objs = SerializationUtils.fromJsonStringToList(conditionObj.toString(), ComplexSettingItem.class);
            if (CollectionUtils.isEmpty(objs)) {
                status = -1;
                messages.append(ResManager.loadKDString("当前设置打印条件为空。", "PrintConditionHelpUtils_2", "bos-print-business", new Object[0]));
                result.put("status", status);
                result.put("message", messages.toString());
                result.put("jobs", Collections.emptyList());
                return new Tuple(Boolean.FALSE, result);
            } else {
                // One enabled item is enough to pass; disabled items stay in the list that is
                // returned.
                boolean hasEnableComplexSetting = objs.stream().anyMatch(ComplexSettingItem::isEnable);
                if (!hasEnableComplexSetting) {
                    status = -1;
                    messages.append(ResManager.loadKDString("当前设置打印条件都未启用。", "PrintConditionHelpUtils_3", "bos-print-business", new Object[0]));
                    result.put("status", status);
                    result.put("message", messages.toString());
                    result.put("jobs", Collections.emptyList());
                    return new Tuple(Boolean.FALSE, result);
                } else {
                    // On success the second value is the parsed list, not a map, so callers must
                    // check the Boolean before casting it.
                    return new Tuple(Boolean.TRUE, objs);
                }
            }
        }
    }



    /**
     * 筛选出存在且启用的模板，并拼接已删除或已禁用模板的提示
     */
    public static Tuple<StringBuilder, List<String>> checkCondition(List<ComplexSettingItem> setting) {
        StringBuilder error = new StringBuilder();
        List<String> templateIds = new ArrayList<>(10);
        // Only enabled items with a non-blank template id are collected; duplicate ids are kept.
        setting.forEach((item) -> {
            if (item.isEnable() && StringUtils.isNotBlank(item.getFiltertemplateid())) {
                templateIds.add(item.getFiltertemplateid());
            }

        });
        List<Map<String, Object>> templates = PrintConditionDao.getPrintTemplateById(templateIds);
        List<String> existTemplateIds = new ArrayList<>(10);
        List<String> enableTemplateIds = new ArrayList<>(10);
        Map<String, String> templateNameMap = new HashMap<>(16);
        templates.forEach((stringObjectMap) -> {
            Object id = stringObjectMap.get("metaId");
            if (id != null) {
                existTemplateIds.add(id.toString());
                templateNameMap.put(id.toString(), stringObjectMap.get("name") != null ? stringObjectMap.get("name").toString() : "");
                Object enableObj = stringObjectMap.get("enable");
                // Both "1" and the empty string count as enabled; the comparison is by String
                // equality, so a non-String value never matches.
                if ("1".equals(enableObj) || "".equals(enableObj)) {
                    enableTemplateIds.add(id.toString());
                }
            }

        });
        // Removing the existing ids leaves the ids that were not found. For example, with
        // requested [a,b,c] and rows a (enable "1") and b (enable "0"), c is reported as deleted.
        templateIds.removeAll(existTemplateIds);
        error.append(buildTipMessage(templateIds, templateNameMap, true));
        // Continuing the example, the existing [a,b] minus the enabled [a] leaves [b], which is
        // reported as disabled, and [a] is returned.
        existTemplateIds.removeAll(enableTemplateIds);
        error.append(buildTipMessage(existTemplateIds, templateNameMap, false));
        // The closing prompt is added only when at least one deleted or disabled tip was written,
        // so a clean check returns an empty builder.
        if (StringUtils.isNotBlank(error.toString())) {
            error.append(ResManager.loadKDString("请重新选择模板", "PrintConditionHelpUtils_4", "bos-print-business", new Object[0]));
        }

        return new Tuple(error, enableTemplateIds);
    }

    /**
     * Builds one fragment per id, in the form: template, the quoted name (or the id when the name
     * is blank), then deleted or disabled, then a full-width comma. Deleted ids have no entry in
     * the name map, so they always show the raw id.
     */
    private static String buildTipMessage(List<String> ids, Map<String, String> name, boolean tipUnExist) {
        StringBuilder message = new StringBuilder();
        if (!CollectionUtils.isEmpty(ids)) {
            for (String id : ids) {
                String templateName = name.get(id);
                message.append(ResManager.loadKDString("模板", "PrintConditionHelpUtils_5", "bos-print-business", new Object[0])).append("\"");
                if (StringUtils.isNotBlank(templateName)) {
                    message.append(templateName);
                } else {
                    message.append(id);
                }

                if (tipUnExist) {
                    message.append("\"").append(ResManager.loadKDString("已被删除", "PrintConditionHelpUtils_6", "bos-print-business", new Object[0]));
                } else {
                    message.append("\"").append(ResManager.loadKDString("已被禁用", "PrintConditionHelpUtils_7", "bos-print-business", new Object[0]));
                }

                message.append("，");
            }
        }

        return message.toString();
    }

    /**
     * 权限过滤
     */
    public static List<String> checkTemplatePerm(String billFormNumber, List<String> templateIds) {
        // The service is resolved by name at runtime through TypesContainer and called
        // reflectively.
        String className = "kd.bos.template.orgctrl.service.PrintTemplateServiceImpl";
        try {
            Class<?> factory = TypesContainer.getOrRegister(className);
            Object[] params = new Object[]{billFormNumber};
            // A new service instance is created on each call; the keys of the returned map are
            // treated as the template ids the user may use.
            Map<String, String> permTemplates = (Map)MethodUtils.invokeMethod(factory.newInstance(), "getUserPermPrintTemplateMap", params);
            Set<String> permTplIds = permTemplates.keySet();
            List<String> result = new ArrayList<>(10);
            Iterator<String> iterator = templateIds.iterator();

            // Keeps the caller's order and any duplicates, dropping ids missing from the
            // permission keys.
            while(iterator.hasNext()) {
                String temp = iterator.next();
                if (permTplIds.contains(temp)) {
                    result.add(temp);
                }
            }

            return result;
        } catch (Exception e) {
            logger.error("反射调用服务方法获取有权的新旧模版出现异常", e);
            return Collections.emptyList();
        }
    }
}
