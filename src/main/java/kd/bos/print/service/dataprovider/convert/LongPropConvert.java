package kd.bos.print.service.dataprovider.convert;

import java.math.BigDecimal;

import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 长整数字段：a decimal field without decimals, so it can be summed like other numbers.
 */
public class LongPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        // Parsed from the text, so every digit of a long value is kept. Scale 0 prints it without
        // decimals.
        DecimalField field = new DecimalField(new BigDecimal(propObject.getValue().toString().trim()));
        field.setScale(0);
        return field;
    }
}
