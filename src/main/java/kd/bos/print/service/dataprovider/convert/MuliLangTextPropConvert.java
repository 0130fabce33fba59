/*
 * Builds a print text field from a plain or multi-language value, picking the language set on the
 * print's execute context.
 */
package kd.bos.print.service.dataprovider.convert;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 多语言文本字段：the text in the print's language, else in the current language.
 */
public class MuliLangTextPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        Object value = propObject.getValue();
        if (!(value instanceof ILocaleString)) {
            // A value that is not a multi-language string prints through its toString.
            return new TextField(value.toString());
        }
        ILocaleString text = (ILocaleString) value;
        String printLang = ExecuteContext.get().getLang();
        String result = printLang == null ? null : text.get(printLang);
        // No print language, or a missing or blank translation in it, falls back to
        // getLocaleValue; a null there still prints as empty text.
        if (StringUtils.isBlank(result)) {
            result = text.getLocaleValue();
        }
        return new TextField(result == null ? "" : result);
    }
}
