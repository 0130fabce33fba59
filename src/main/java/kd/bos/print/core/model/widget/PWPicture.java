package kd.bos.print.core.model.widget;

import kd.bos.print.core.data.field.Field;

/**
 * A picture: fixed content or an image field of a data source, scaled into its rectangle by
 * its scale type.
 */
public class PWPicture extends AbstractPrintWidgetField {

    private static final long serialVersionUID = 1L;

    /**
     * This field is transient, so a deserialized fixed picture has lost its content.
     */
    private transient Field outputValue;

    private int scaleType;

    private boolean adjustHeight;

    @Override
    public Field getOutputValue() {
        return outputValue;
    }

    @Override
    public void setOutputValue(Field outputValue) {
        this.outputValue = outputValue;
    }

    public int getScaleType() {
        return scaleType;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public boolean isAdjustHeight() {
        return adjustHeight;
    }

    public void setAdjustHeight(boolean adjustHeight) {
        this.adjustHeight = adjustHeight;
    }

    /**
     * A fixed picture keeps its content; a bound one is read again for each output.
     */
    @Override
    public IPrintWidget copy() {
        PWPicture output = (PWPicture) super.copy();
        output.setScaleType(getScaleType());
        output.setAdjustHeight(isAdjustHeight());
        // The picture counts as fixed only when it has neither a data source nor a bind field.
        // With either one set, the copy starts without a value. A fixed value is shared, not
        // duplicated.
        if (getDatasource() == null && getBindField() == null) {
            output.setOutputValue(getOutputValue());
        }
        return output;
    }
}
