/*
 * Stores the settings of a designer barcode or QR code as plain fields: binding, encoding name,
 * sample and text display, and drawing sizes. None of the setters checks its value. The two size
 * getters come from different places. `getHeight` returns the bar height set through
 * `setBarHeight`, while `getWidth` returns the element width from `AbstractElement`. So the height
 * of the bars can differ from the element's own height in lom.
 */
package kd.bos.print.core.model.designer;

import java.util.List;

import kd.bos.print.core.model.IBindFieldSupport;
import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * Barcode or QR code of the designer: encoding, drawing settings and the bound text.
 */
public class BarcodeObject extends AbstractElement implements IReportObject, IBindFieldSupport {

    private String datasource;

    private String bindField;

    private List<Object> formulaData;

    private String barcodeType;

    /**
     * Text kept for the sample that `showSample` refers to.
     */
    private String sampleTxt;

    private boolean showSample;

    private boolean showText;

    /**
     * Prefix and suffix are stored apart from the bound value.
     */
    private String prefix;

    private String suffix;

    /**
     * Rotation, scale, dpi and the sizes are plain ints, 0 until set.
     */
    private int rotate;

    private int scale;

    private int dpi;

    private int modelWidth;

    /**
     * This field is written by `setBarHeight` and read only by `getHeight`. There is no
     * `getBarHeight`.
     */
    private int barHeight;

    private int barCodeFontSize;

    private String shape;

    /**
     * Error correction setting, stored as a string as given, and null until set.
     */
    private String errorCorrection;

    @Override
    public String getDatasource() {
        return datasource;
    }

    @Override
    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    @Override
    public String getBindField() {
        return bindField;
    }

    @Override
    public void setBindField(String bindField) {
        this.bindField = bindField;
    }

    public List<Object> getFormulaData() {
        return formulaData;
    }

    public void setFormulaData(List<Object> formulaData) {
        this.formulaData = formulaData;
    }

    /**
     * Encoding, e.g. "CODE_128", "QR_CODE".
     */
    public String getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(String barcodeType) {
        this.barcodeType = barcodeType;
    }

    public String getSampleTxt() {
        return sampleTxt;
    }

    public void setSampleTxt(String sampleTxt) {
        this.sampleTxt = sampleTxt;
    }

    public boolean isShowSample() {
        return showSample;
    }

    public void setShowSample(boolean showSample) {
        this.showSample = showSample;
    }

    public boolean isShowText() {
        return showText;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public int getModelWidth() {
        return modelWidth;
    }

    public void setModelWidth(int modelWidth) {
        this.modelWidth = modelWidth;
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    /**
     * Height of the bars in lom.
     */
    public int getHeight() {
        // This accessor is separate from `getHeightLom`, so changing the element height does not
        // change this value.
        return barHeight;
    }

    /**
     * Width of the barcode box in lom.
     */
    public int getWidth() {
        // This method has no field of its own and follows whatever `setWidthLom` last stored.
        return getWidthLom();
    }

    public int getBarCodeFontSize() {
        return barCodeFontSize;
    }

    public void setBarCodeFontSize(int barCodeFontSize) {
        this.barCodeFontSize = barCodeFontSize;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getErrorCorrection() {
        return errorCorrection;
    }

    public void setErrorCorrection(String errorCorrection) {
        this.errorCorrection = errorCorrection;
    }
}
