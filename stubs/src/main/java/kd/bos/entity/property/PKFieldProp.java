/* Stand-in for the platform's kd.bos.entity.property.PKFieldProp: the primary-key field of an entity. */
package kd.bos.entity.property;

public class PKFieldProp extends FieldProp {

    public PKFieldProp(String name, String alias, int dbType) {
        super(name, alias, dbType);
        setPrimaryKey(true);
    }

    public ValueComparator getValueComparator() {
        return new ValueComparator();
    }

    /** Tells whether a key value counts as unset (null, blank or zero), as the callers read it. */
    public static class ValueComparator {

        public boolean compareValue(Object value) {
            if (value == null) {
                return true;
            }
            String text = value.toString().trim();
            return text.isEmpty() || "0".equals(text);
        }
    }
}
