/* Stand-in for the platform's kd.bos.entity.property.AdminDivisionProp: an administrative-division field. */
package kd.bos.entity.property;

public class AdminDivisionProp extends FieldProp {

    public AdminDivisionProp(String name, String alias) {
        super(name, alias);
    }
}
