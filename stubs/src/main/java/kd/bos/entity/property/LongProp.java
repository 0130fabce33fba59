/* Stand-in for the platform's kd.bos.entity.property.LongProp: a long integer field. */
package kd.bos.entity.property;

public class LongProp extends FieldProp {

    public LongProp(String name, String alias) {
        super(name, alias, java.sql.Types.BIGINT);
    }
}
