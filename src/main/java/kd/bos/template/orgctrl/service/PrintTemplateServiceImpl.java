/*
 * Turns template rows from PrintTemplateDataService into the shapes the interface methods promise:
 * a list of string maps, or a map from template id to name. Each converting method fetches the
 * rows for one bill form, logs every row as JSON, and copies only non-null fields, using an empty
 * string for a missing name. The single-argument map methods pass a null appId to their
 * two-argument forms, and checkUserHaveTemplate builds on getUserPermPrintTemplateMap. The shared
 * logger is the only state kept between calls.
 */
package kd.bos.template.orgctrl.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;

public class PrintTemplateServiceImpl implements IPrintTemplateService {
    private static Log logger = LogFactory.getLog(PrintTemplateServiceImpl.class);
    @Override
    public List<Map<String, String>> getUserPermPrintTemplates(String billFormId) {
        // Calls the one-argument data lookup, while getUserPermPrintTemplateMap passes an appId to
        // the two-argument one.
        List<Map<String, Object>> templates = PrintTemplateDataService.getUserPermAllPrintTemplate(billFormId);
        if (!CollectionUtils.isEmpty(templates)) {
            List<Map<String, String>> results = new ArrayList<>(templates.size());
            for (Map<String, Object> template : templates){
                logger.info("套打模版组织隔离数据：" + SerializationUtils.toJsonString(template));
                Map<String, String> temp = new HashMap<>(4);
                // The keys are fixed strings. templateNumber and templateId both carry metaId and
                // templateNo carries number, so a row {metaId: "m1", number: "n1"} yields
                // templateId "m1", templateNumber "m1" and templateNo "n1".
                temp.put("tempalteName", template.get("name") != null ? template.get("name").toString() : "");
                temp.put("templateNumber", template.get("metaId") != null ? template.get("metaId").toString() : "");
                temp.put("templateId", template.get("metaId") != null ? template.get("metaId").toString() : "");
                temp.put("templateNo", template.get("number") != null ? template.get("number").toString() : "");
                results.add(temp);
            }
            return results;
        }
        // The empty case returns an immutable list, while the non-empty case returns a mutable
        // ArrayList.
        return Collections.emptyList();
    }

    @Override
    public List<Map<String, Object>> getUserPermPrintTemplateList(String billFormId) {
          // Returns the data service rows as they are, with no logging or conversion.
          return PrintTemplateDataService.getUserPermAllPrintTemplate(billFormId);
    }

    @Override
    public Map<String, String> getUserPermPrintTemplateMap(String billFormId) {
        // The appId is null here.
        return getUserPermPrintTemplateMap(billFormId, null);
    }

    @Override
    public Map<String, String> getUserPermPrintTemplateMap(String billFormId, String appId) {
        List<Map<String, Object>> templates = PrintTemplateDataService.getUserPermAllPrintTemplate(billFormId, appId);
        if (!CollectionUtils.isEmpty(templates)) {
            Map<String, String> results = new HashMap<>(templates.size());
            for (Map<String, Object> template : templates){
                logger.info("套打模版组织隔离数据：" + SerializationUtils.toJsonString(template));
                // Rows without a metaId are dropped. Rows that share a metaId overwrite each
                // other, so ("A","X") followed by ("A","Y") leaves {"A":"Y"}.
                if (template.get("metaId") != null){
                    results.put(template.get("metaId").toString(), template.get("name") != null ? template.get("name").toString() : "");
                }
            }
            return results;
        }
        // Returns an immutable empty map, while the non-empty case returns a mutable HashMap.
        return Collections.emptyMap();
    }

    @Override
    public Map<String, String> getUserPermOldPrintTemplateMap(String billFormId) {
        return getUserPermOldPrintTemplateMap(billFormId, null);
    }

    @Override
    public Map<String, String> getUserPermOldPrintTemplateMap(String billFormId, String appId) {
        // Does the same conversion as getUserPermPrintTemplateMap, fed by
        // getUserPermOldPrintTemplate.
        List<Map<String, Object>> templates = PrintTemplateDataService.getUserPermOldPrintTemplate(billFormId,appId);
        if (!CollectionUtils.isEmpty(templates)) {
            Map<String, String> results = new HashMap<>(templates.size());
            for (Map<String, Object> template : templates){
                logger.info("套打模版组织隔离数据：" + SerializationUtils.toJsonString(template));
                if (template.get("metaId") != null){
                    results.put(template.get("metaId").toString(), template.get("name") != null ? template.get("name").toString() : "");
                }
            }
            return results;
        }
        return Collections.emptyMap();
    }

    @Override
    public List<Map<String, Object>> getUserPermNewPrintTemplates(String billFormId) {
        return PrintTemplateDataService.getNewPrintTemplateByBillId(billFormId);
    }

    @Override
    public Map<String, String> getUserPermNewPrintTemplateMap(String billFormId) {
        // Does the same conversion again, fed by getNewPrintTemplateByBillId, which takes no
        // appId.
        List<Map<String, Object>> templates = PrintTemplateDataService.getNewPrintTemplateByBillId(billFormId);
        if (!CollectionUtils.isEmpty(templates)) {
            Map<String, String> results = new HashMap<>(templates.size());
            for (Map<String, Object> template : templates){
                logger.info("套打模版组织隔离数据：" + SerializationUtils.toJsonString(template));
                if (template.get("metaId") != null){
                    results.put(template.get("metaId").toString(), template.get("name") != null ? template.get("name").toString() : "");
                }
            }
            return results;
        }
        return Collections.emptyMap();
    }

    @Override
    public boolean checkUserHaveTemplate(String billFormId, String templateId) {
        // Goes through the one-argument map, so the lookup runs with a null appId. The result is
        // true only when templateId is a key of that map, so a template whose row had no metaId is
        // never found.
        Map<String, String> permTemplate = getUserPermPrintTemplateMap(billFormId);
        if (!permTemplate.isEmpty() && permTemplate.containsKey(templateId)) {
            return true;
        }else {
            return false;
        }
    }
}
