/* Stand-in for the platform's kd.bos.entity.property.BigIntProp: a big integer field. */
package kd.bos.entity.property;

public class BigIntProp extends FieldProp {

    public BigIntProp(String name, String alias) {
        super(name, alias, java.sql.Types.BIGINT);
    }
}
