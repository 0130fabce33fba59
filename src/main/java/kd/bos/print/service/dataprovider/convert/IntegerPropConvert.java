/*
 * Turns a number or numeric text into an integer print field.
 */
package kd.bos.print.service.dataprovider.convert;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 整数字段：an integer field.
 */
public class IntegerPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        Object value = propObject.getValue();
        // A Number is truncated by intValue (12.9 gives 12); text is trimmed then parsed, so " 7 "
        // gives 7 and "12.5" throws.
        int number = value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
        return new IntegerField(number);
    }
}
