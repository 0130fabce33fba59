package kd.bos.print.core.data.field;

import java.math.BigDecimal;

/**
 * Base of numeric fields; numbers can be summed in place and may hide zero.
 */
public abstract class NumberField<T extends Number> extends Field<T> {

    /**
     * Zero is shown unless turned off.
     */
    private boolean showZero = true;

    public NumberField() {
    }

    public NumberField(T value) {
        super(value);
    }

    /**
     * Adds the value of another field to this one; a field without value adds nothing.
     */
    public void add(Field<?> field) {
        Object other = field.getValue();
        // Both null and empty text count as no value, and the sum is left unchanged.
        if (other == null || "".equals(other)) {
            return;
        }
        // Both sides go through their text into BigDecimal, so numeric text is accepted too; other
        // text throws NumberFormatException. Example: 1.5 added to a null value gives 1.5.
        BigDecimal sum = new BigDecimal(other.toString());
        if (value != null) {
            sum = sum.add(new BigDecimal(value.toString()));
        }
        // Converted back to this field's type, so an IntegerField drops the fraction of the sum.
        this.value = fromDecimal(sum);
    }

    protected abstract T fromDecimal(BigDecimal decimal);

    public boolean isShowZero() {
        return showZero;
    }

    public void setShowZero(boolean showZero) {
        this.showZero = showZero;
    }

    @Override
    public Field<T> copy() {
        NumberField<T> copy = (NumberField<T>) super.copy();
        copy.setShowZero(showZero);
        return copy;
    }
}
