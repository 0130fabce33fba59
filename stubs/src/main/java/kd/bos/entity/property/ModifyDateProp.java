/* Stand-in for the platform's kd.bos.entity.property.ModifyDateProp: the modification time field. */
package kd.bos.entity.property;

public class ModifyDateProp extends DateTimeProp {

    public ModifyDateProp(String name, String alias) {
        super(name, alias);
    }
}
