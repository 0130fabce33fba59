/*
 * Integer field; the sums NumberField.add builds as BigDecimal come back as Integer here.
 */
package kd.bos.print.core.data.field;

import java.math.BigDecimal;

/**
 * Field holding an integer.
 */
public class IntegerField extends NumberField<Integer> {

    public IntegerField() {
    }

    public IntegerField(Integer value) {
        super(value);
    }

    @Override
    public Class<?> getFieldType() {
        return Integer.class;
    }

    @Override
    protected Integer fromDecimal(BigDecimal decimal) {
        // Any fraction is dropped: a sum of 2.7 becomes 2.
        return decimal.intValue();
    }
}
