/*
 * Prints a checkbox value as a localized yes or no text resource.
 */
package kd.bos.print.service.dataprovider.convert;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 复选框字段：是 for a checked value (true, "1", "true"), 否 otherwise.
 */
public class BooleanPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        String value = propObject.getValue().toString();
        // The value is compared as text, so Boolean true, "TRUE" and the integer 1 count as
        // checked, while 0 or "yes" do not.
        boolean checked = "1".equals(value) || "true".equalsIgnoreCase(value);
        return new TextField(checked ? ResManager.loadKDString("是", "BooleanPropConvert_0", "bos-print-service")
                : ResManager.loadKDString("否", "BooleanPropConvert_1", "bos-print-service"));
    }
}
