/*
 * Converts header and footer metadata through the base converter. For the x, y, width and height
 * fields it rebuilds the locale value so that it holds only its default value, stored under
 * "zh_CN".
 */
package kd.bos.print.business.metedata.convert;

import java.lang.reflect.Field;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.HeaderFooter;

public class HeaderFooterConvert extends AbstractMetatataConvert<HeaderFooter> {
    @Override
    protected HeaderFooter getControl() {
        return new HeaderFooter();
    }

    @Override
    protected void setFieldValue(Object bean, Field field, Object value) throws Exception {
        if (!isErrorLocaleField(field)) {
            super.setFieldValue(bean, field, value);
            return;
        }
        // Those four fields must arrive as a LocaleValue. The default is read before clear() so
        // that it survives the reset.
        LocaleValue localeValue = (LocaleValue)value;
        Object defaultValue = localeValue.getLocaleValue();
        localeValue.clear();
        localeValue.put("zh_CN", defaultValue);
        super.setFieldValue(bean, field, localeValue);
    }

    private boolean isErrorLocaleField(Field field) {
        if (field != null && ("x".equals(field.getName()) || "y".equals(field.getName())
                || "width".equals(field.getName()) || "height".equals(field.getName()))) {
            return true;
        }
        return false;
    }
}
