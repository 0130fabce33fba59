package kd.bos.print.core.model.widget;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.data.field.Field;

/**
 * A widget that prints text: the value read for it (output value) and the formatted text
 * printed (output text), with the text settings that do not depend on the format.
 */
public abstract class AbstractPrintWidgetText extends AbstractPrintWidgetField {

    private static final long serialVersionUID = 1L;

    /**
     * This field is transient, unlike outputText. After deserialization the text is kept but the
     * value is gone.
     */
    private transient Field outputValue;

    private String outputText;

    private boolean adjustHeight;

    private boolean ignoreZero;

    private boolean ignoreTailZero;

    /**
     * Starts at -1, so a new widget is not divided until a count is set.
     */
    private int divideCharNums = -1;

    private DivideModel divideModel;

    @Override
    public Field getOutputValue() {
        return outputValue;
    }

    @Override
    public void setOutputValue(Field outputValue) {
        this.outputValue = outputValue;
    }

    public String getOutputText() {
        return outputText;
    }

    public void setOutputText(String outputText) {
        this.outputText = outputText;
    }

    public boolean isAdjustHeight() {
        return adjustHeight;
    }

    public void setAdjustHeight(boolean adjustHeight) {
        this.adjustHeight = adjustHeight;
    }

    public boolean isIgnoreZero() {
        return ignoreZero;
    }

    public void setIgnoreZero(boolean ignoreZero) {
        this.ignoreZero = ignoreZero;
    }

    public boolean isIgnoreTailZero() {
        return ignoreTailZero;
    }

    public void setIgnoreTailZero(boolean ignoreTailZero) {
        this.ignoreTailZero = ignoreTailZero;
    }

    /**
     * Characters per divided box, or -1 when the text is not divided.
     */
    public int getDivideCharNums() {
        return divideCharNums;
    }

    public void setDivideCharNums(int divideCharNums) {
        this.divideCharNums = divideCharNums;
    }

    public DivideModel getDivideModel() {
        return divideModel;
    }

    public void setDivideModel(DivideModel divideModel) {
        this.divideModel = divideModel;
    }

    /**
     * The copy has the settings but neither the output value nor the output text.
     */
    @Override
    public IPrintWidget copy() {
        AbstractPrintWidgetText output = (AbstractPrintWidgetText) super.copy();
        output.setAdjustHeight(isAdjustHeight());
        output.setIgnoreZero(isIgnoreZero());
        output.setIgnoreTailZero(isIgnoreTailZero());
        output.setDivideCharNums(getDivideCharNums());
        // The divide model is shared with the copy, not duplicated.
        output.setDivideModel(getDivideModel());
        return output;
    }
}
