/*
 * Business-layer entry points for template metadata, each delegating unchanged to the api
 * MetadataUtil. One overload parses stored JSON holding all languages, and the other parses a
 * designer map for a single language. The merge folds cached per-language values back into a
 * parsed template.
 */
package kd.bos.print.business.metedata;

import java.util.Map;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.MetadataUtil;
import kd.bos.print.api.metedata.PrintMetadata;

/**
 * 业务层的模板元数据解析与多语言合并，转给 api 的 MetadataUtil。
 */
public class PrintMetadataUtil {

    /**
     * 解析存储的模板JSON（含全部语言）
     */
    public static PrintMetadata parseMetadata(String data) {
        return MetadataUtil.parseMetadata(data);
    }

    /**
     * 解析设计器提交的模板内容，其多语言字段为 lang 下的值
     */
    public static PrintMetadata parseMetadata(Map<String, Object> content, String lang) {
        return MetadataUtil.parseMetadata(content, lang);
    }

    /**
     * 合并多语言：把缓存的各语言值（键 "控件id.字段名"）并回模板，当前语言以模板中的值为准
     *
     * @return 控件id.字段名 与合并后多语言值的映射
     */
    public static Map<String, LocaleValue> mergeMetedata(PrintMetadata printMetadata,
            Map<String, Map<String, Object>> localeValueMap, String lang) {
        return MetadataUtil.mergeMetedata(printMetadata, localeValueMap, lang);
    }
}
