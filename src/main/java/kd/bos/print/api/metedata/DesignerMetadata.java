/*
 * Holds two maps that a caller sets: the flat metadata in one language and, for each localized
 * field, its values in every language. Both start null.
 */
package kd.bos.print.api.metedata;

import java.util.Map;

/**
 * 设计器元数据：一种语言下的扁平元数据，加上各多语言字段的全部语言值（键为 "控件id.字段名"）。
 */
public class DesignerMetadata {

    private Map<String, Object> metadata;

    private Map<String, LocaleValue<?>> localeValueMap;

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    public Map<String, LocaleValue<?>> getLocaleValueMap() {
        return localeValueMap;
    }

    public void setLocaleValueMap(Map<String, LocaleValue<?>> localeValueMap) {
        this.localeValueMap = localeValueMap;
    }
}
