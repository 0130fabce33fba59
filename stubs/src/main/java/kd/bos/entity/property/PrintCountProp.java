/* Stand-in for the platform's kd.bos.entity.property.PrintCountProp: the print-count field of a bill. */
package kd.bos.entity.property;

public class PrintCountProp extends IntegerProp {

    public PrintCountProp(String name, String alias) {
        super(name, alias);
    }
}
