/*
 * Describes a rich text control with view text, an overflow mode, a per-locale font name and a
 * border exposed through IBorderSupport. Unlike the other bordered controls here, its border
 * getter fills in a default on first read instead of returning null.
 */
package kd.bos.print.api.metedata.control;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.api.metedata.control.support.IBorderSupport;

/**
 * 富文本控件
 */
public class RichText extends BaseDsControl implements IBorderSupport {

    /**
     * 显示文本
     */
    private String viewText;

    /**
     * 文字溢出模式
     */
    private String textOverFlow;

    /**
     * Font name is per locale and null until set.
     */
    private LocaleValue<String> fontName;

    @ControlField(type = ControlField.Type.SPECIAL, target = Border.class)
    private LocaleValue<Border> border;
    private String borderType;

    public LocaleValue<String> getFontName() {
        return fontName;
    }

    public void setFontName(LocaleValue<String> fontName) {
        this.fontName = fontName;
    }

    public String getViewText() {
        return viewText;
    }

    public void setViewText(String viewText) {
        this.viewText = viewText;
    }

    public String getTextOverFlow() {
        return textOverFlow;
    }

    public void setTextOverFlow(String textOverFlow) {
        this.textOverFlow = textOverFlow;
    }

    @Override
    public LocaleValue<Border> getBorder() {
        // With no border stored, builds a LocaleValue holding Border.newDefault() under the
        // "zh_CN" key and keeps it in the field, so later calls return that same object. Setting
        // the border to null only lasts until the next read, which creates a fresh default again.
        if(border==null){
            border = new LocaleValue<>();
            border.put("zh_CN", Border.newDefault());
        }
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
}
