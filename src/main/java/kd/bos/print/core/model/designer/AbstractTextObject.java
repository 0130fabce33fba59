/*
 * Holds the text and number formatting settings of a designer text element, together with its
 * data-source binding. These are kept as plain fields behind the `ITextSupport` and
 * `IBindFieldSupport` accessors. No setter checks or converts its value, so a value comes back
 * exactly as stored. Text boxes, rich text boxes and grid cells all inherit these fields. Until
 * they are set, booleans read false, numbers read 0 and references read null.
 */
package kd.bos.print.core.model.designer;

import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.IBindFieldSupport;
import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.common.ITextSupport;

/**
 * Designer element showing text: a constant, or a field of a data source, with its formatting.
 */
public abstract class AbstractTextObject extends AbstractElement implements IReportObject, ITextSupport, IBindFieldSupport {

    /**
     * Name of the data source the bound field is read from, stored as given.
     */
    private String datasource;

    /**
     * Field of the data source whose value the element shows.
     */
    private String bindField;

    private boolean adjustHeight;

    /**
     * Integer rule code, taken as stored and 0 until set.
     */
    private int lineWrapRule;

    private boolean wordFlex;

    private boolean ignoreTailZero;

    private boolean ignoreZero;

    /**
     * The setter keeps the caller's list itself, so later changes to that list show through the
     * getter.
     */
    private List<Object> formulaData;

    /**
     * Character count used together with the divide model, and 0 until set.
     */
    private int divideCharNums;

    /**
     * Null until set.
     */
    private DivideModel divideModel;

    private String textFormat;

    /**
     * Null until set, like every reference field here.
     */
    private CurrencyFormat currencyFormat;

    /**
     * Raw code string. `UppercaseType` names the codes "2" (Chinese) and "3" (English).
     */
    private String uppercaseType;

    private boolean showPercentage;

    /**
     * Code string for how negative numbers are shown.
     */
    private String nativeType;

    private boolean showRedNegative;

    /**
     * Format string, stored as given.
     */
    private String format;

    private boolean thousandSplit;

    /**
     * Number of decimal places, 0 until set.
     */
    private int precision;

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

    @Override
    public boolean isAdjustHeight() {
        return adjustHeight;
    }

    @Override
    public void setAdjustHeight(boolean adjustHeight) {
        this.adjustHeight = adjustHeight;
    }

    @Override
    public int getLineWrapRule() {
        return lineWrapRule;
    }

    @Override
    public void setLineWrapRule(int lineWrapRule) {
        this.lineWrapRule = lineWrapRule;
    }

    @Override
    public boolean isWordFlex() {
        return wordFlex;
    }

    @Override
    public void setWordFlex(boolean wordFlex) {
        this.wordFlex = wordFlex;
    }

    @Override
    public boolean isIgnoreTailZero() {
        return ignoreTailZero;
    }

    @Override
    public void setIgnoreTailZero(boolean ignoreTailZero) {
        this.ignoreTailZero = ignoreTailZero;
    }

    @Override
    public boolean isIgnoreZero() {
        return ignoreZero;
    }

    @Override
    public void setIgnoreZero(boolean ignoreZero) {
        this.ignoreZero = ignoreZero;
    }

    @Override
    public List<Object> getFormulaData() {
        return formulaData;
    }

    @Override
    public void setFormulaData(List<Object> formulaData) {
        this.formulaData = formulaData;
    }

    @Override
    public int getDivideCharNums() {
        return divideCharNums;
    }

    @Override
    public void setDivideCharNums(int divideCharNums) {
        this.divideCharNums = divideCharNums;
    }

    @Override
    public DivideModel getDivideModel() {
        return divideModel;
    }

    @Override
    public void setDivideModel(DivideModel divideModel) {
        this.divideModel = divideModel;
    }

    @Override
    public String getTextFormat() {
        return textFormat;
    }

    @Override
    public void setTextFormat(String textFormat) {
        this.textFormat = textFormat;
    }

    @Override
    public CurrencyFormat getCurrencyFormat() {
        return currencyFormat;
    }

    @Override
    public void setCurrencyFormat(CurrencyFormat currencyFormat) {
        this.currencyFormat = currencyFormat;
    }

    @Override
    public String getUppercaseType() {
        return uppercaseType;
    }

    @Override
    public void setUppercaseType(String uppercaseType) {
        this.uppercaseType = uppercaseType;
    }

    @Override
    public boolean isShowPercentage() {
        return showPercentage;
    }

    @Override
    public void setShowPercentage(boolean showPercentage) {
        this.showPercentage = showPercentage;
    }

    @Override
    public String getNativeType() {
        return nativeType;
    }

    @Override
    public void setNativeType(String nativeType) {
        this.nativeType = nativeType;
    }

    @Override
    public boolean isShowRedNegative() {
        return showRedNegative;
    }

    @Override
    public void setShowRedNegative(boolean showRedNegative) {
        this.showRedNegative = showRedNegative;
    }

    @Override
    public String getFormat() {
        return format;
    }

    @Override
    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public boolean isThousandSplit() {
        return thousandSplit;
    }

    @Override
    public void setThousandSplit(boolean thousandSplit) {
        this.thousandSplit = thousandSplit;
    }

    @Override
    public int getPrecision() {
        return precision;
    }

    @Override
    public void setPrecision(int precision) {
        this.precision = precision;
    }
}
