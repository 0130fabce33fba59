/*
 * Immutable pair returned after a template is saved. It holds the merged metadata and a map from
 * "controlId.fieldName" keys to every language's value, the shape that
 * PrintMetadataUtil.mergeMetedata returns.
 */
package kd.bos.print.business.metedata.service;

import java.util.Map;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;

/**
 * 保存后的模板：合并后的元数据及各多语言字段的全部语言值，返回给设计器。
 */
public class PrintTplObj {

    private final PrintMetadata printMetadata;

    private final Map<String, LocaleValue> localeValueMap;

    public PrintTplObj(PrintMetadata printMetadata, Map<String, LocaleValue> localeValueMap) {
        this.printMetadata = printMetadata;
        this.localeValueMap = localeValueMap;
    }

    public PrintMetadata getPrintMetadata() {
        return printMetadata;
    }

    public Map<String, LocaleValue> getLocaleValueMap() {
        return localeValueMap;
    }
}
