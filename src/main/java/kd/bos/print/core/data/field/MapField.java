package kd.bos.print.core.data.field;

import java.util.Map;

/**
 * Field holding a map of settings, e.g. the configuration of a barcode to draw.
 */
public class MapField extends Field<Map> {

    public MapField() {
    }

    public MapField(Map value) {
        super(value);
    }

    @Override
    public Class<?> getFieldType() {
        return Map.class;
    }

    /**
     * Any map implementation is accepted.
     */
    @Override
    public void setValue(Map value) {
        this.value = value;
    }
}
