package kd.bos.print.core.data.field;

/**
 * Field of a key that has no data; its value is the empty text, so it prints as nothing.
 */
public class NullField extends Field<String> {

    /**
     * One instance is shared by every absent key. Its value must not be changed, or every absent
     * key would print the new value.
     */
    private static final NullField INSTANCE = new NullField();

    public NullField() {
        // The empty text, not null, so printing it gives nothing rather than failing.
        this.value = "";
    }

    /**
     * Shared instance handed out for every absent key.
     */
    public static NullField get() {
        return INSTANCE;
    }

    @Override
    public Class<?> getFieldType() {
        return String.class;
    }
}
