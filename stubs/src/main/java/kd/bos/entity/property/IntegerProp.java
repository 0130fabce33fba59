/* Stand-in for the platform's kd.bos.entity.property.IntegerProp: an integer field. */
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {

    public IntegerProp(String name, String alias) {
        super(name, alias, java.sql.Types.INTEGER);
    }
}
