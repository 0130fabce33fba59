/* Stand-in for the platform's kd.bos.entity.property.DateProp: a date field (a date-time field shown without time). */
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {

    public DateProp(String name, String alias) {
        super(name, alias);
    }
}
