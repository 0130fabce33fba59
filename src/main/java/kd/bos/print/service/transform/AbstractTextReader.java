/*
 * Turns a designer Text control's settings into text-rendering options on a report object.
 * parseObject lets the base reader build the object, casts it to AbstractTextObject and passes it,
 * with the Text control and the reader's style cache, to loadTextProp. loadTextProp is static, so
 * any ITextSupport can receive the same settings. These are wrapping, divided-column text with
 * optional divide lines, and either amount formatting with currency or percentage,
 * negative-number, date and time formats. Thousand separators and precision are set last.
 */
package kd.bos.print.service.transform;

import java.awt.Color;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.PenStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.designer.AbstractTextObject;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.common.ITextSupport;
import kd.bos.print.service.transform.style.StyleCache;
import kd.bos.print.service.transform.style.StyleParser;

public abstract class AbstractTextReader extends AbstractR1ControlReader {

    @Override
    public IReportObject parseObject(ControlDto dto) {
        // The cast needs the subclass's createObject to return an AbstractTextObject, and the
        // control must likewise be a Text.
        AbstractTextObject textObject = (AbstractTextObject)super.parseObject(dto);
        
        Control control = dto.getControl();
        Text textControl = (Text)control;
        loadTextProp(textObject, textControl, getStyleCache());
        return textObject;
    }

    public static void loadTextProp(ITextSupport support, Text textControl, StyleCache styleCache) {
        String textOverFlow = textControl.getTextOverFlow();
        // Height adjusts only for the WrapLine overflow mode; any other value, including null,
        // leaves it off.
        support.setAdjustHeight(StringUtils.equals("WrapLine", textOverFlow));//自动换行
        support.setLineWrapRule(textControl.getLineWrapRule());
        support.setWordFlex(textControl.isWordFlex());
        support.setIgnoreTailZero(textControl.isIgnoreTailZero());
        support.setIgnoreZero(textControl.isIgnoreZero());
        support.setFormulaData(textControl.getFormulaData());
        boolean isDivided = textControl.isDivideModel();
        if (isDivided) {//分栏文本
            int divideNums = textControl.getDivideCharNums();
            // A count of zero or less leaves divided mode without effect, so none of the settings
            // below apply.
            if (divideNums > 0) {
                support.setDivideCharNums(divideNums);
                // Divided text uses fixed cells, so the height adjustment set above is switched
                // back off and the control itself is rewritten to Truncate; running after the
                // WrapLine check makes this setting win.
                support.setAdjustHeight(false);
                textControl.setTextOverFlow("Truncate");
                
                boolean isShowDivideLine = false;
                Border border = textControl.getBorder().getLocaleValue();
                if (border != null) {
                    Number inner = border.getWidth().getInner();
                    // A divide line is drawn only when the border has a positive inner width; a
                    // null border or a width of 0 gives no DivideModel at all.
                    if (inner != null && inner.floatValue() > 0) {
                        isShowDivideLine = true;
                    }
                }
                if (isShowDivideLine) {
                    DivideModel model = new DivideModel();
                    model.setShowLine(isShowDivideLine);
                    // The border's colour, width and pen style are applied to all four edges and
                    // both diagonals.
                    Color color = StyleParser.stringToColor(border.getColor().getInner());
                    LineStyle lineStyle = StyleParser.getLineStyle(border.getWidth().getInner());
                    PenStyle penStyle = PenStyle.getPenStyle((String)border.getStyle().getInner());
                    model.setLinesStyle(Styles.Position.TOP, penStyle, lineStyle, color);
                    model.setLinesStyle(Styles.Position.RIGHT, penStyle, lineStyle, color);
                    model.setLinesStyle(Styles.Position.LEFT, penStyle, lineStyle, color);
                    model.setLinesStyle(Styles.Position.BOTTOM, penStyle, lineStyle, color);
                    model.setLinesStyle(Styles.Position.DIAGONALRIGHT, penStyle, lineStyle, color);
                    model.setLinesStyle(Styles.Position.DIAGONALLEFT, penStyle, lineStyle, color);
                    support.setDivideModel(model);
                }
            }
        }
        String textFormat = textControl.getTextFormat();
        support.setTextFormat(textFormat);//格式
        // Amount text gets a CurrencyFormat; every other format goes to the percentage,
        // negative-number and date/time branch instead.
        if ("Amount".equals(textControl.getTextFormat())) {
            //金额类型文本
            CurrencyFormat currencyObj = new CurrencyFormat();
            currencyObj.setUppercase(textControl.judgeUppercase());//大写
            String currencyCode = textControl.getCurrencyCode();
            // Currency is shown only for a non-blank code other than "-", and then both the
            // currency flag and the symbol flag follow isShowCurrencySymbol.
            if (!StringUtils.isBlank(currencyCode) && !StringUtils.equals("-", currencyCode)) {
                currencyObj.setShowCurrency(textControl.isShowCurrencySymbol());
                currencyObj.setShowCurrencySymbol(textControl.isShowCurrencySymbol());
                currencyObj.setShowCurrencyCode(textControl.isShowCurrencyCode());
                currencyObj.setCurrencyCode(textControl.getCurrencyCode());
            } else {
                currencyObj.setShowCurrency(false);//显示币别
            }
            support.setCurrencyFormat(currencyObj);
            support.setUppercaseType(textControl.getUppercaseType());//大写
        } else {
            support.setShowPercentage(textControl.isShowPercentage());//自动乘100加%
            
            support.setNativeType(textControl.getNegativeType());//负数样式
            support.setShowRedNegative(textControl.isShowRedNegative());
            
            // Only the Date and Time formats pick a pattern; other formats leave setFormat
            // untouched.
            if (StringUtils.equals(textFormat, "Date")) {
                support.setFormat(textControl.getDateFormat());
            } else if (StringUtils.equals(textFormat, "Time")) {
                //时间
                support.setFormat(textControl.getTimeFormat());
            }
        }
        // Thousand separators and precision apply to every format, amount or not.
        support.setThousandSplit(textControl.isThousandSplit());//千分位
        support.setPrecision(textControl.getPrecision());//精度
    }
}
