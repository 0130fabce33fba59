/*
 * Text field whose value and reported field type are both String.
 */
package kd.bos.print.core.data.field;

/**
 * Field holding a text value.
 */
public class TextField extends Field<String> {

    public TextField() {
    }

    public TextField(String value) {
        super(value);
    }

    @Override
    public Class<?> getFieldType() {
        return String.class;
    }
}
