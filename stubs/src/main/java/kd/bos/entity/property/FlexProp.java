/* Stand-in for the platform's kd.bos.entity.property.FlexProp: a flexible (assistant dimension) field. */
package kd.bos.entity.property;

public class FlexProp extends FieldProp {

    public FlexProp(String name, String alias) {
        super(name, alias);
    }
}
