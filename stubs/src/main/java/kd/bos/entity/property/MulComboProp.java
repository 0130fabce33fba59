/* Stand-in for the platform's kd.bos.entity.property.MulComboProp: a drop-down field holding several values. */
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {

    public MulComboProp(String name, String alias) {
        super(name, alias);
    }
}
