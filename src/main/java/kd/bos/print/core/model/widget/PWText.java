/*
 * A static-text output element that carries number formatting options (negative display,
 * precision, pattern, thousands separator, percentage, currency and uppercase amounts) plus mixed
 * formula data. It also keeps text-area state and the line-wrap and per-character flex settings.
 * copy() starts from the parent class copy and then carries these formatting and wrap settings
 * across, so the copy formats its value the same way.
 */
package kd.bos.print.core.model.widget;

import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.common.IAdjustHeightRenderSupport;
import kd.bos.print.core.model.CurrencyFormat;

/**
 * 输出元素：静态文本
 */
public class PWText extends AbstractPrintWidgetText implements IAdjustHeightSupport, IAdjustHeightRenderSupport {
    private String textFormat;
    private String negativeType; // 负数类型
    private boolean showRedNegative; // 负数显示为红色
    /**
     * A plain int, so it reads 0 until a precision is set.
     */
    private int precision; // 小数位数
    private String format; // 显示格式
    private boolean thousandSplit; // 千分位分隔
    private boolean showPercentage; // 显示百分比
    private CurrencyFormat _currencyFormat; // 货币类型
    private String uppercaseType; // 金额大写类型
    /**
     * Handed to copies by reference, so changing this list changes it for every copy too.
     */
    private List<Object> formulaData; // 混合公式数据
    // 文本域相关字段：
    private float textHeight; // 文本域字段模式下,文本的高度
    private boolean isRemainContent;
    private boolean isRichtext;// 是否是富文本

    protected int lineWrapRule; // 换行规则
    protected boolean wordFlex; // 单字是否可伸缩
    /**
     * Shared by reference between a widget and its copies, like formulaData.
     */
    protected float[] flexOffset; // 伸缩偏移量

    @Override
    public IPrintWidget copy() {
        IPrintWidget widget = super.copy();
        PWText pwText = (PWText) widget;
        // isAdjustHeight is inherited; copying it keeps isUseAdjustHeightRender on the copy equal
        // to the source's.
        pwText.setAdjustHeight(isAdjustHeight());
        pwText.setTextFormat(this.textFormat);
        pwText.setNegativeType(negativeType);
        pwText.setShowRedNegative(this.showRedNegative);
        pwText.setPrecision(precision);
        pwText.setThousandSplit(thousandSplit);
        pwText.setFormat(format);
        pwText.setPageIndex(getPageIndex());
        pwText.setShowPercentage(isShowPercentage());

        // The CurrencyFormat object is passed as is, so the copy and the source hold the same
        // instance.
        pwText.setCurrencyFormat(getCurrencyFormat());
        pwText.setFormulaData(getFormulaData());
        pwText.setUppercaseType(getUppercaseType());
        pwText.setLineWrapRule(getLineWrapRule());
        pwText.setFlexOffset(getFlexOffset());
        pwText.setWordFlex(isWordFlex());
        // textHeight, isRemainContent and isRichtext are not set here, so the copy keeps whatever
        // values the parent copy and construction give them.
        return widget;
    }

    public String getTextFormat() {
        return textFormat;
    }

    public void setTextFormat(String textFormat) {
        this.textFormat = textFormat;
    }

    public String getNegativeType() {
        return negativeType;
    }

    public void setNegativeType(String negativeType) {
        this.negativeType = negativeType;
    }

    public boolean isShowRedNegative() {
        return showRedNegative;
    }

    public void setShowRedNegative(boolean showRedNegative) {
        this.showRedNegative = showRedNegative;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public String getFormat() {
        return this.format;
    }

    public void setFormat(String format) {
        this.format = format;

    }

    @Override
    public void setRemainContent(boolean isRemain) {
        this.isRemainContent = isRemain;
    }

    @Override
    public boolean isRemainContent() {
        return this.isRemainContent;
    }

    @Override
    public boolean isUseAdjustHeightRender() {
        // Adjust-height rendering is used exactly when adjust-height is on; there is no separate
        // flag for it.
        return isAdjustHeight();
    }

    public boolean isThousandSplit() {
        return thousandSplit;
    }

    public void setThousandSplit(boolean thousandSplit) {
        this.thousandSplit = thousandSplit;
    }

    public boolean isShowPercentage() {
        return showPercentage;
    }

    public void setShowPercentage(boolean showPercentage) {
        this.showPercentage = showPercentage;
    }

    public CurrencyFormat getCurrencyFormat() {
        return _currencyFormat;
    }

    public void setCurrencyFormat(CurrencyFormat _currencyFormat) {
        this._currencyFormat = _currencyFormat;
    }

    public boolean isRichtext() {
        return isRichtext;
    }

    public void setRichtext(boolean isRichtext) {
        this.isRichtext = isRichtext;
    }

    public List<Object> getFormulaData() {
        return formulaData;
    }

    public void setFormulaData(List<Object> formulaData) {
        this.formulaData = formulaData;
    }

    public float getTextHeight() {
        return textHeight;
    }

    public void setTextHeight(float textHeight) {
        this.textHeight = textHeight;
    }

    public String getUppercaseType() {
        return uppercaseType;
    }

    public void setUppercaseType(String uppercaseType) {
        this.uppercaseType = uppercaseType;
    }

    @Override
    public int getLineWrapRule() {
        return lineWrapRule;
    }

    public void setLineWrapRule(int lineWrapRule) {
        this.lineWrapRule = lineWrapRule;
    }

    public float[] getFlexOffset() {
        return flexOffset;
    }

    public void setFlexOffset(float[] flexOffset) {
        this.flexOffset = flexOffset;
    }

    public boolean isWordFlex() {
        return wordFlex;
    }

    public void setWordFlex(boolean wordFlex) {
        this.wordFlex = wordFlex;
    }
}
