/*
 * Describes a text control: besides the inherited layout and data binding, it holds fixed view
 * text; number formatting (precision, negative style, zero and trailing-zero handling, thousands
 * separator, percent, currency code and symbol, upper-case style); date and time formats;
 * character-cell splitting; and per-locale font, alignment, colour, padding and border. Two pairs
 * of fields are linked. uppercase and uppercaseType are combined when read, and horAlignment and
 * wordFlex are set together when the horizontal alignment is written. The other accessors store
 * and return values as given.
 */
package kd.bos.print.api.metedata.control;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.api.metedata.control.prop.Padding;
import kd.bos.print.api.metedata.control.prop.UpperCase;
import kd.bos.print.api.metedata.control.support.IBorderSupport;

/**
 *
 * 文本
 */
public class Text extends BaseDsControl implements IBorderSupport {

    /**
     * 显示文本
     */
    private String viewText;

    /**
     * 通用格式化设置
     */
    private String textFormat;

    /**
     * 文字溢出模式
     */
    private String textOverFlow;

    /**
     * 换行规则
     */
    private int lineWrapRule;

    /**
     * 两端对齐（水平对齐设为justify时开启）
     */
    private boolean wordFlex;

    /**
     * 小数精度
     */
    private int precision;

    /**
     * 负数显示类型
     */
    private String negativeType;

    /**
     * 是否显示红数字
     */
    private boolean showRedNegative;

    /**
     * 零值不显示
     */
    private boolean ignoreZero;

    /**
     * 币别编码
     */
    private String currencyCode;

    /**
     * 忽略尾零
     */
    private boolean ignoreTailZero;

    /**
     * 是否千分分隔
     */
    private boolean thousandSplit;

    /**
     * 大写格式
     */
    @ControlField(type = ControlField.Type.SPECIAL, target = UpperCase.class)
    private String uppercaseType;

    /**
     * A boolean switch kept beside uppercaseType; getUppercaseType and judgeUppercase read the two
     * together, so this flag alone does not decide their results.
     */
    private boolean uppercase;

    /**
     * 是否显示百分号
     */
    private boolean showPercentage;

    /**
     * 是否显示币别编码
     */
    private boolean showCurrencyCode;

    /**
     * 是否显示币别符号
     */
    private boolean showCurrencySymbol = true;



    /**
     * 日期格式
     */
    private String dateFormat;

    /**
     * 时间格式
     */
    private String timeFormat;

    /**
     * 分割模式
     */
    private boolean divideModel;

    /**
     * 每字符多少格
     */
    private int divideCharNums;

    /**
     * 显示分割线
     */
    private boolean showDivideLine;




    /**
     * The font, alignment and colour settings below are LocaleValue objects, so each can hold a
     * different value per locale; all stay null until set.
     */
    private LocaleValue<String> fontName;

    private LocaleValue<Integer> fontSize;

    private LocaleValue<Boolean> bold;

    private LocaleValue<Boolean> italic;

    private LocaleValue<Boolean> underLine;

    /**
     * 水平对齐
     */
    private LocaleValue<String> horAlignment;


    /**
     * 垂直对齐
     */
    private LocaleValue<String> verAlignment;

    private LocaleValue<String> foreColor;

    private LocaleValue<String> backColor;

    /**
     * Padding is tagged OBJECT with Padding as target, while the border below is tagged SPECIAL
     * with Border as target, so the two carry different marks.
     */
    @ControlField(type = ControlField.Type.OBJECT, target = Padding.class)
    private LocaleValue<Padding> padding;

    /**
     * Unlike RichText, this control's getBorder gives no default and returns null until setBorder
     * runs.
     */
    @ControlField(type = ControlField.Type.SPECIAL, target = Border.class)
    private LocaleValue<Border> border;
    private String borderType;

    @Override
    public LocaleValue<Border> getBorder() {
        return border;
    }

    @Override
    public void setBorder(LocaleValue<Border> border) {
        this.border = border;
    }

    @Override
    public String getBorderType() {
        return borderType;
    }

    @Override
    public void setBorderType(String borderType) {
        this.borderType = borderType;
    }

    /**
     * showCurrencySymbol starts true while the other display flags start false, so a new Text
     * shows the currency symbol unless it is turned off.
     */
    public boolean isShowCurrencySymbol() {
        return showCurrencySymbol;
    }

    public void setShowCurrencySymbol(boolean showCurrencySymbol) {
        this.showCurrencySymbol = showCurrencySymbol;
    }

    public String getViewText() {
        return viewText;
    }

    public void setViewText(String viewText) {
        this.viewText = viewText;
    }

    public String getTextFormat() {
        return textFormat;
    }

    public void setTextFormat(String textFormat) {
        this.textFormat = textFormat;
    }

    public String getTextOverFlow() {
        return textOverFlow;
    }

    public void setTextOverFlow(String textOverFlow) {
        this.textOverFlow = textOverFlow;
    }

    /**
     * The wrap rule is an int that starts at 0, and any value is accepted.
     */
    public int getLineWrapRule() {
        return lineWrapRule;
    }

    public void setLineWrapRule(int lineWrapRule) {
        this.lineWrapRule = lineWrapRule;
    }

    /**
     * Precision starts at 0 and accepts any int, including negative values.
     */
    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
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

    public boolean isIgnoreZero() {
        return ignoreZero;
    }

    public void setIgnoreZero(boolean ignoreZero) {
        this.ignoreZero = ignoreZero;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public boolean isShowCurrencyCode() {
        return showCurrencyCode;
    }

    public void setShowCurrencyCode(boolean showCurrencyCode) {
        this.showCurrencyCode = showCurrencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public boolean isIgnoreTailZero() {
        return ignoreTailZero;
    }

    public void setIgnoreTailZero(boolean ignoreTailZero) {
        this.ignoreTailZero = ignoreTailZero;
    }

    public boolean isThousandSplit() {
        return thousandSplit;
    }

    public void setThousandSplit(boolean thousandSplit) {
        this.thousandSplit = thousandSplit;
    }

    /**
     * A non-blank uppercaseType wins. When it is null, empty or only whitespace, the result is
     * UpperCase.convert applied to the boolean flag. For example, with uppercaseType null and
     * uppercase true, this returns whatever convert(true) gives; once uppercaseType is set, the
     * flag is ignored.
     */
    public String getUppercaseType() {
        if (StringUtils.isBlank(uppercaseType)) {
            return UpperCase.convert(uppercase);
        }
        return uppercaseType;
    }

    /**
     * Does not return the raw flag: it delegates to judgeUppercase, so it can be true even after
     * setUppercase(false) when uppercaseType marks an upper-case style.
     */
    public boolean isUppercase() {
        return judgeUppercase();
    }

    public void setUppercase(boolean uppercase) {
        this.uppercase = uppercase;
    }

    public void setUppercaseType(String uppercaseType) {
        this.uppercaseType = uppercaseType;
    }

    /**
     * True when the flag is set; otherwise the answer comes from UpperCase.judgeUpperCase on
     * uppercaseType, which may be null or blank.
     */
    public boolean judgeUppercase(){
        return this.uppercase || UpperCase.judgeUpperCase(this.uppercaseType);
    }

    public boolean isShowPercentage() {
        return showPercentage;
    }

    public void setShowPercentage(boolean showPercentage) {
        this.showPercentage = showPercentage;
    }


    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public boolean isDivideModel() {
        return divideModel;
    }

    public void setDivideModel(boolean divideModel) {
        this.divideModel = divideModel;
    }

    public int getDivideCharNums() {
        return divideCharNums;
    }

    public void setDivideCharNums(int divideCharNums) {
        this.divideCharNums = divideCharNums;
    }

    public boolean isShowDivideLine() {
        return showDivideLine;
    }

    public void setShowDivideLine(boolean showDivideLine) {
        this.showDivideLine = showDivideLine;
    }

    public LocaleValue<String> getFontName() {
        return fontName;
    }

    public void setFontName(LocaleValue<String> fontName) {
        this.fontName = fontName;
    }

    public LocaleValue<Integer> getFontSize() {
        return fontSize;
    }

    public void setFontSize(LocaleValue<Integer> fontSize) {
        this.fontSize = fontSize;
    }

    public LocaleValue<Boolean> getBold() {
        return bold;
    }

    public void setBold(LocaleValue<Boolean> bold) {
        this.bold = bold;
    }

    public LocaleValue<Boolean> getItalic() {
        return italic;
    }

    public void setItalic(LocaleValue<Boolean> italic) {
        this.italic = italic;
    }

    public LocaleValue<Boolean> getUnderLine() {
        return underLine;
    }

    public void setUnderLine(LocaleValue<Boolean> underLine) {
        this.underLine = underLine;
    }

    public LocaleValue<String> getHorAlignment() {
        return horAlignment;
    }

    /**
     * The two branches keep wordFlex in step with the alignment. When getLocaleValue returns
     * "justify", the alignment is stored as a new LocaleValue built from "left" and wordFlex is
     * set true; any other value is stored as passed and wordFlex is set false. For example,
     * setting "justify" and then "center" leaves horAlignment at center and wordFlex false. Only
     * the value that getLocaleValue returns is compared.
     */
    public void setHorAlignment(LocaleValue<String> horAlignment) {
        // justify 按左对齐存储，并开启两端对齐
        if ("justify".equals(horAlignment.getLocaleValue())) {
            this.wordFlex = true;
            this.horAlignment = new LocaleValue<>("left");
        }
        else{
            this.horAlignment =horAlignment;
            this.wordFlex = false;
        }
    }

    public LocaleValue<String> getVerAlignment() {
        return verAlignment;
    }

    public void setVerAlignment(LocaleValue<String> verAlignment) {
        this.verAlignment = verAlignment;
    }

    public LocaleValue<String> getForeColor() {
        return foreColor;
    }

    public void setForeColor(LocaleValue<String> foreColor) {
        this.foreColor = foreColor;
    }

    public LocaleValue<String> getBackColor() {
        return backColor;
    }

    public void setBackColor(LocaleValue<String> backColor) {
        this.backColor = backColor;
    }

    public LocaleValue<Padding> getPadding() {
        return padding;
    }

    public void setPadding(LocaleValue<Padding> padding) {
        this.padding = padding;
    }

    /**
     * Read this rather than horAlignment to learn whether justified text was asked for, since a
     * justify request is stored as left.
     */
    public boolean isWordFlex() {
        return wordFlex;
    }

    /**
     * Writing wordFlex here leaves horAlignment alone, and any later setHorAlignment call
     * overwrites it, so the order of calls decides the final value.
     */
    public void setWordFlex(boolean wordFlex) {
        this.wordFlex = wordFlex;
    }
}
