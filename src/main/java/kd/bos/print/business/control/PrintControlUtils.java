/*
 * Serves the print design model as one JSON string, kept in a local memory cache under a single
 * key. getControlModel returns the cached string. On a miss it builds the model from
 * PrintDesignModel.xml plus the font records in the database, then caches it together with the
 * current print language list. A static visit counter makes a periodic cache read compare those
 * languages with the live ones and treat any difference as a miss. removeCache drops the entry so
 * the next call rebuilds.
 */
package kd.bos.print.business.control;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 从数据层获取组件模型，生成组件模型，并添加到缓存中
 *
 */
public class PrintControlUtils {

    private static final Log log = LogFactory.getLog(PrintControlUtils.class);

    private static LocalMemoryCache modelCache;

    private static final String MODEL_CACHE_KEY = "modeKey";

    /**
     * Counts cache reads; it is reset to 0 after each language check and each rebuild, so the next
     * check comes on the fifth read after that.
     */
    private static int visitCache = 1;

    static {
        CacheConfigInfo info = new CacheConfigInfo();
        info.setTimeout(432000); // 缓存过期时间
        info.setMaxMemSize(1000);
        modelCache = CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("PrtDsRegion",
                "modelCacheGroup", info);
    }

    public static String getControlModel() {
        ModelInfo modelInfo = getModelFromCache();
        // A miss, from either no entry or changed languages, rebuilds the model and caches it with
        // the languages current at this moment, replacing any stale entry.
        if (modelInfo == null) {
            visitCache = 0;
            String modelFromDb = getModelFromDb();
            cacheModel(modelFromDb);
            return modelFromDb;
        } else {
            return modelInfo.getData();
        }
    }

    public static void removeCache() {
        modelCache.remove(MODEL_CACHE_KEY);
    }

    /**
     * Collects the number of each language that the internationalization service returns for
     * print.
     */
    private static List<String> getPrintLangs() {
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        List<EnabledLang> languages = inteService.getLocalLangForPrint("1");
        List<String> langs = new ArrayList<>(languages.size());
        for (EnabledLang lang : languages) {
            langs.add(lang.getNumber());
        }
        return langs;
    }

    private static ModelInfo getModelFromCache() {
        visitCache++;
        Object m = modelCache.get(MODEL_CACHE_KEY);
        if (m == null) {
            return null;
        } else {
            ModelInfo modelInfo = (ModelInfo) m;
            boolean isChange = false;
            // 每访问 5 次校验一次打印语言是否变化
            if (visitCache % 5 == 0) {
                visitCache = 0;
                List<String> printLangs = getPrintLangs();
                List<String> cacheLangs = modelInfo.getLangs();
                // Languages count as changed when the sizes differ or any live language is missing
                // from the cached list; e.g. cached [A, B] against live [A, C] is a change, while
                // live [B, A] is not, so order does not matter.
                if (printLangs.size() != cacheLangs.size()) {
                    isChange = true;
                } else {
                    for (String lang : printLangs) {
                        if (!cacheLangs.contains(lang)) {
                            isChange = true;
                            break;
                        }
                    }
                }
            }
            if (isChange) {
                modelInfo = null;
            }
            return modelInfo;
        }
    }

    private static void cacheModel(String model) {
        ModelInfo modelInfo = new ModelInfo();
        modelInfo.setData(model);
        modelInfo.setLangs(getPrintLangs());
        modelInfo.setEnableRich("true");
        modelCache.put(MODEL_CACHE_KEY, modelInfo);
    }

    /**
     * Any failure reading the XML model is logged and rethrown as KDBizException.
     */
    public static String getModelFromDb() {
        PrintDesignModelReader reader = new PrintDesignModelReader();
        Map printModel = null;
        try {
            Object read = reader.read();
            printModel = (Map) read;
        } catch (Exception e) {
            log.error(e);
            throw new KDBizException("模型数据获取失败。");
        }

        List<Map<String, String>> fontNameList = new ArrayList<Map<String, String>>(10);
        List<Map<String, String>> fontMappingList = new ArrayList<Map<String, String>>(10);
        // Loads fonts whose billstatus is B and whose tenantid is the current tenant or whose
        // source is 1, ordered by ordernum and then createtime.
        QFilter qFilter = new QFilter("tenantid", "=", RequestContext.get().getTenantId());
        qFilter.or(new QFilter("source", "=", "1"));
        QFilter[] filters = new QFilter[]{qFilter, new QFilter("billstatus", "=", "B")};
        DynamicObject[] fonts = BusinessDataServiceHelper.load("bos_prt_font",
                "number,name,source,alias,rcId", filters, "ordernum asc,createtime asc");
        Set<String> fontSet = new HashSet<String>();
        for (DynamicObject item : fonts) {
            String fontName = item.getString("name");
            String fontNum = item.getString("number");
            String alias = item.getString("alias");
            String source = item.getString("source");
            // Only the first font for each name in that order is kept.
            if (fontSet.contains(fontName)) {
                continue;
            }
            fontSet.add(fontName);
            Map map = new HashMap();
            // The display name is the alias when the alias is not blank; fonts whose source is not
            // 1 are flagged IsCustom and also get a FontMapping entry pairing their name with
            // their number.
            map.put("Name", StringUtils.isNotBlank(alias) ? alias : fontName);
            map.put("Value", fontName);
            map.put("IsCustom", !StringUtils.equals("1", source));
            fontNameList.add(map);
            if (!StringUtils.equals("1", source)) {
                Map mapper = new HashMap<>();
                mapper.put("Name", fontName);
                mapper.put("Code", fontNum);
                fontMappingList.add(mapper);
            }
        }
        // The model must already hold a FontMapping list from PrintDesignModel.xml; the custom
        // fonts are appended to it.
        List fontMapping = (List) printModel.get("FontMapping");
        fontMapping.addAll(fontMappingList);
        String modelStr = JSONObject.toJSONString(printModel);
        // Each quoted "${{FontName}}" placeholder in the serialized model becomes the font list as
        // a JSON array, e.g. "x":"${{FontName}}" becomes
        // "x":[{"Name":..,"Value":..,"IsCustom":..}].
        modelStr = modelStr.replace("\"${{FontName}}\"", SerializeUtils.toJsonString(fontNameList));
        return modelStr;
    }
}
