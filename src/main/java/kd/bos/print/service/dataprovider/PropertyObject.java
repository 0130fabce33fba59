package kd.bos.print.service.dataprovider;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A bound field's value read from a data row, with the property that holds it. For a field read
 * through a multi-valued reference ("mulbd.number"), the property is the reference, the value its
 * rows and the value property the one shown of each row ("number"); otherwise the value property
 * is the property itself.
 */
public class PropertyObject {

    private final DynamicProperty property;

    private final Object value;

    private final IDataEntityProperty valueProp;

    private final String format;

    /**
     * No argument is checked. The value is null for an unset field or for an unset reference
     * within a path. The format is null except for dates read at the top level.
     */
    public PropertyObject(DynamicProperty property, Object value, IDataEntityProperty valueProp, String format) {
        this.property = property;
        this.value = value;
        this.valueProp = valueProp;
        this.format = format;
    }

    public DynamicProperty getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public IDataEntityProperty getValueProp() {
        return valueProp;
    }

    /**
     * Display format of the field (e.g. a date mask), null when the field has none.
     */
    public String getFormat() {
        return format;
    }
}
