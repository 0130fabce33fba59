/* Stand-in for the platform's kd.bos.entity.property.DecimalProp: a decimal field. */
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {

    public DecimalProp(String name, String alias) {
        super(name, alias, java.sql.Types.DECIMAL);
    }
}
