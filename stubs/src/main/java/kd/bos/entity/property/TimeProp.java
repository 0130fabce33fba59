/* Stand-in for the platform's kd.bos.entity.property.TimeProp: a time-of-day field. */
package kd.bos.entity.property;

public class TimeProp extends FieldProp {

    public TimeProp(String name, String alias) {
        super(name, alias, java.sql.Types.INTEGER);
    }
}
