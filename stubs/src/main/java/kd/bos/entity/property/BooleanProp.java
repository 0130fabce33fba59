/* Stand-in for the platform's kd.bos.entity.property.BooleanProp: a check-box field (stored as '1'/'0'). */
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {

    public BooleanProp(String name, String alias) {
        super(name, alias, java.sql.Types.CHAR);
    }
}
