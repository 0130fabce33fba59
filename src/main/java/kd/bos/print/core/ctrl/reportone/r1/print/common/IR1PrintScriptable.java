package kd.bos.print.core.ctrl.reportone.r1.print.common;

import kd.bos.print.core.data.field.Field;

/**
 * What a print script sees of a widget: its value, visibility, style properties and page
 * numbers.
 */
public interface IR1PrintScriptable {

    Object getValue();

    void setValue(Object value);

    boolean isHide();

    void setHide(boolean isHide);

    Object getProperty(String key);

    void setProperty(String key, Object value);

    Object getPageNumber();

    Object getPageTotal();

    Object getFieldValue(String field);

    /**
     * The value the widget prints; widgets without one answer null.
     */
    default Field getOutputValue() {
        return null;
    }

    /**
     * Sets the value the widget prints; widgets without one ignore it.
     */
    default void setOutputValue(Field value) {
    }
}
