package kd.bos.print.core.data.field;

import java.util.Date;

/**
 * Field holding a date without time of day.
 */
public class DateField extends Field<Date> {

    public DateField() {
    }

    public DateField(Date value) {
        super(value);
    }

    @Override
    public Class<?> getFieldType() {
        return Date.class;
    }
}
