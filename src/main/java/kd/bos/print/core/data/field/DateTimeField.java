package kd.bos.print.core.data.field;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Field holding a date with time of day.
 */
public class DateTimeField extends Field<Date> {

    public DateTimeField() {
    }

    public DateTimeField(Timestamp value) {
        super(value);
    }

    @Override
    public Class<?> getFieldType() {
        // Reports Timestamp although the value is typed as Date. Only the constructor insists on a
        // Timestamp.
        return Timestamp.class;
    }
}
