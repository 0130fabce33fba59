/* Stand-in for the platform's kd.bos.entity.property.MuliLangTextProp: a text field with a value per language, kept in the entity's _l table. */
package kd.bos.entity.property;

public class MuliLangTextProp extends FieldProp {

    public MuliLangTextProp(String name, String alias) {
        super(name, alias);
    }
}
