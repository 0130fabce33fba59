/* Stand-in for the platform's kd.bos.entity.property.CreateDateProp: the creation time field. */
package kd.bos.entity.property;

public class CreateDateProp extends DateTimeProp {

    public CreateDateProp(String name, String alias) {
        super(name, alias);
    }
}
