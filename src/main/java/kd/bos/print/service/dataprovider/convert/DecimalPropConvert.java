package kd.bos.print.service.dataprovider.convert;

import java.math.BigDecimal;

import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 小数字段：a decimal field whose scale is that of the value without trailing zeros, e.g. the
 * stored 12.5000000000 has scale 1.
 */
public class DecimalPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        Object value = propObject.getValue();
        BigDecimal decimal = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
        DecimalField field = new DecimalField(decimal);
        // Clamped to 0 because stripping zeros from a whole number gives a negative scale: 1200
        // becomes 1.2E+3 with scale -2, printed with scale 0.
        field.setScale(Math.max(0, decimal.stripTrailingZeros().scale()));
        return field;
    }
}
