/*
 * The accessor contract for text formatting settings. `AbstractTextObject` implements it with
 * plain fields, and grid cells use it through `AbstractCell`. The contract only stores and returns
 * values, and any interpretation of them lies with whoever reads them.
 */
package kd.bos.print.core.model.designer.common;

import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.model.CurrencyFormat;

/**
 * Text formatting properties shared by text objects and grid cells.
 */
public interface ITextSupport {

    boolean isAdjustHeight();

    void setAdjustHeight(boolean adjustHeight);

    int getLineWrapRule();

    void setLineWrapRule(int lineWrapRule);

    boolean isWordFlex();

    void setWordFlex(boolean wordFlex);

    boolean isIgnoreTailZero();

    void setIgnoreTailZero(boolean ignoreTailZero);

    boolean isIgnoreZero();

    void setIgnoreZero(boolean ignoreZero);

    /**
     * The list's elements are untyped objects.
     */
    List<Object> getFormulaData();

    void setFormulaData(List<Object> formulaData);

    /**
     * Read together with the divide model returned by `getDivideModel`.
     */
    int getDivideCharNums();

    void setDivideCharNums(int divideCharNums);

    DivideModel getDivideModel();

    void setDivideModel(DivideModel divideModel);

    String getTextFormat();

    void setTextFormat(String textFormat);

    CurrencyFormat getCurrencyFormat();

    void setCurrencyFormat(CurrencyFormat currencyFormat);

    /**
     * Code string. `UppercaseType` holds the known codes "2" and "3".
     */
    String getUppercaseType();

    void setUppercaseType(String uppercaseType);

    boolean isShowPercentage();

    void setShowPercentage(boolean showPercentage);

    /**
     * Negative number style.
     */
    String getNativeType();

    void setNativeType(String nativeType);

    boolean isShowRedNegative();

    void setShowRedNegative(boolean showRedNegative);

    String getFormat();

    void setFormat(String format);

    boolean isThousandSplit();

    void setThousandSplit(boolean thousandSplit);

    /**
     * Number of decimal places, as an int.
     */
    int getPrecision();

    void setPrecision(int precision);
}
