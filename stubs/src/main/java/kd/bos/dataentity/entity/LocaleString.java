/* Stand-in for the platform's kd.bos.dataentity.entity.LocaleString: a map of texts per locale id. */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    /** A copy of the map's texts (non-text values are written with toString). */
    public static LocaleString fromMap(Map<String, ?> map) {
        LocaleString text = new LocaleString();
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                text.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
            }
        }
        return text;
    }

    private static String currentLocale() {
        RequestContext rc = RequestContext.get();
        return rc == null || rc.getLang() == null ? "zh_CN" : rc.getLang().toString();
    }

    @Override
    public String getLocaleValue() {
        String value = get(currentLocale());
        if (value == null) {
            value = get("zh_CN");
        }
        if (value == null && !isEmpty()) {
            value = values().iterator().next();
        }
        return value;
    }

    @Override
    public void setLocaleValue(String value) {
        put(currentLocale(), value);
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
