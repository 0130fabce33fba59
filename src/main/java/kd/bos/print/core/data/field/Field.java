/*
 * Holds one typed print value together with an optional display string, a desensitive flag and a
 * format. Subclasses fix the value type through getFieldType, and setValue enforces it.
 * getShowValue and toString prefer the display string over the raw value, and copy rebuilds a
 * field of the same subclass.
 */
package kd.bos.print.core.data.field;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.print.core.exception.FieldIllegalException;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class Field<T> implements Serializable {

    protected T value;
    protected String displayVal;
    protected boolean desensitive;

    protected String format;

    public boolean isDesensitive() {
        return desensitive;
    }

    public void setDesensitive(boolean desensitive) {
        this.desensitive = desensitive;
    }

    public Field() {
    }

    public Field(T value) {
        setValue(value);
    }

    public abstract Class<?> getFieldType();

    public T getValue() {
       return value;
    }

    public boolean showDisplayVal() {
        return displayVal != null;
    }

    /**
     * When displayVal is set it wins over value; with both null this returns null.
     */
    public Object getShowValue() {
        if (displayVal != null) {
            return displayVal;
        }
        return value;
    }

    /**
     * Accepts only a non-null value whose runtime class equals getFieldType() exactly; a subclass
     * instance or any other type raises FieldIllegalException.
     */
    public void setValue(T value) {
        if (value.getClass() == getFieldType()) {
            this.value = value;
        } else {
            throw new FieldIllegalException(ResManager.loadKDString("数据类型不符合", "Field_0", "bos-print-core", new Object[0]));
        }
    }

    public String getDisplayVal() {
        return displayVal;
    }

    public void setDisplayVal(String displayVal) {
        this.displayVal = displayVal;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public String toString() {
        Object showValue = getShowValue();
        if (showValue != null) {
            return showValue.toString();
        }
        // With both the display string and the value null, this falls back to the default Object
        // text.
        return super.toString();
    }

    /**
     * Reflection needs a public no-arg constructor in the subclass. The value reference is shared,
     * not cloned, and any failure is rethrown as KDBizException carrying the original message.
     */
    @SuppressWarnings("unchecked")
	public Field<T> copy() {
        Field<T> newField = null;
        try {
        	newField = (Field<T>) getClass().newInstance();
            newField.setValue(this.value);
            newField.setDisplayVal(this.displayVal);
            newField.setDesensitive(this.desensitive);
            newField.setFormat(this.format);
            return newField;
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }
}
