/*
 * Converts values read from old form-metadata print controls into new template values: localized
 * names, numeric sizes with units stripped, and borders. Each method accepts either a language map
 * or a plain value, and no method returns null.
 */
package kd.bos.print.business.metedata.transformer.convert;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.prop.Border;

/**
 * Helpers for turning old (form-metadata) print control values into new template values. Old
 * values are multi-language strings (a map of language to text) or plain values.
 */
public class ConversionUtils {

    /**
     * 多语言文本转 LocaleValue，每种语言一项；单值放在默认语言下。
     */
    public static LocaleValue<String> getNameByLocaleString(Object value) {
        LocaleValue<String> localeValue = new LocaleValue<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys pass through String.valueOf and null texts stay null; a null input yields
                // an empty LocaleValue.
                localeValue.put(String.valueOf(entry.getKey()), entry.getValue() == null ? null : entry.getValue().toString());
            }
        } else if (value != null) {
            localeValue.put(LocaleValue.DEFAULT_LANG, value.toString());
        }
        return localeValue;
    }

    /**
     * 尺寸取数：多语言值取默认语言（没有时取任一语言），去掉单位后按数字解析；空值为 0。
     * For example "12.5mm" gives 12.5.
     */
    public static Float getNumByLocaleString(Object value) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            // A map without a default-language entry falls back to its first value in iteration
            // order. An empty map leaves null, which then gives 0.
            Object v = map.get(LocaleValue.DEFAULT_LANG);
            if (v == null && !map.isEmpty()) {
                v = map.values().iterator().next();
            }
            value = v;
        }
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value == null || StringUtils.isBlank(value.toString())) {
            return 0f;
        }
        String str = value.toString().trim();
        int end = 0;
        // Reads only the leading run of digits, dots and minus signs. "12.5mm" stops at index 4
        // and parses "12.5", while "mm12" gives end 0 and so 0. A run such as "1.2.3" makes
        // Float.parseFloat throw NumberFormatException.
        while (end < str.length() && (Character.isDigit(str.charAt(end)) || str.charAt(end) == '.' || str.charAt(end) == '-')) {
            end++;
        }
        return end == 0 ? 0f : Float.parseFloat(str.substring(0, end));
    }

    /**
     * 旧控件样式转边框：样式为边框JSON（color/width/style 各含 top/right/bottom/left）时按其解析，
     * 否则为默认边框（线宽 0）。
     */
    public static LocaleValue<Border> parseStyel(Object style) {
        Border border = null;
        if (style instanceof Map) {
            border = (Border) Border.toObject(style);
        } else if (style != null && style.toString().trim().startsWith("{")) {
            border = JSON.parseObject(style.toString(), Border.class);
        }
        // A border parsed without a width is replaced entirely by the default one, dropping any
        // colour or style it had.
        if (border == null || border.getWidth() == null) {
            border = Border.newDefault();
        }
        return new LocaleValue<>(border);
    }
}
