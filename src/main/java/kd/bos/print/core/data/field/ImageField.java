package kd.bos.print.core.data.field;

/**
 * Field whose value is an image key: a URL, a file path or a stored resource id.
 */
public class ImageField extends Field<String> {

    /**
     * Set only by the two-argument constructor; there is no setter.
     */
    private String name;

    public ImageField() {
    }

    public ImageField(String value) {
        super(value);
    }

    /**
     * @param name  name of the image, e.g. the file name; not printed
     * @param value the image key
     */
    public ImageField(String name, String value) {
        super(value);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public Class<?> getFieldType() {
        // Reports String because the image key is text.
        return String.class;
    }
}
