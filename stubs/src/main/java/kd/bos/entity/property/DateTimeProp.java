/* Stand-in for the platform's kd.bos.entity.property.DateTimeProp: a date-and-time field. */
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {

    public DateTimeProp(String name, String alias) {
        super(name, alias, java.sql.Types.TIMESTAMP);
    }

    /** How the time is shown across time zones; 0 = as stored. */
    public int getRegionType() {
        return 0;
    }
}
