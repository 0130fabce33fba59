package kd.bos.print.core.model.widget.barcode;

import java.util.List;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.widget.AbstractPrintWidgetField;
import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * A barcode or 2D code. Its settings stay on the designer object; once run, its output value is
 * a map field with the code text and the drawing settings.
 */
public class PWBarcode extends AbstractPrintWidgetField {

    private static final long serialVersionUID = 1L;

    private BarcodeObject barcodeObject;

    private List<Object> formulaData;

    /**
     * Transient, so it is not kept when the widget is serialized.
     */
    private transient Field outputValue;

    public BarcodeObject getBarcodeObject() {
        return barcodeObject;
    }

    public void setBarcodeObject(BarcodeObject barcodeObject) {
        this.barcodeObject = barcodeObject;
    }

    public List<Object> getFormulaData() {
        return formulaData;
    }

    public void setFormulaData(List<Object> formulaData) {
        this.formulaData = formulaData;
    }

    @Override
    public Field getOutputValue() {
        return outputValue;
    }

    @Override
    public void setOutputValue(Field outputValue) {
        this.outputValue = outputValue;
    }

    @Override
    public IPrintWidget copy() {
        PWBarcode output = (PWBarcode) super.copy();
        // The copy shares the same designer object and formula list with this widget.
        output.setBarcodeObject(barcodeObject);
        output.setFormulaData(formulaData);
        return output;
    }
}
