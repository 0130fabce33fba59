/*
 * Describes an image control: data binding from BaseDsControl plus a bind type, a scaling display
 * mode, and a per-locale border with a border type exposed through IBorderSupport. Accessors store
 * and return values unchanged.
 */
package kd.bos.print.api.metedata.control;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.api.metedata.control.support.IBorderSupport;

/**
 * 图片控件
 */
public class Image extends BaseDsControl implements IBorderSupport {
    /**
     * 绑定类型
     */
    private String bindType;

    /**
     * 图片缩放模式
     */
    private String displayMode;

    /**
     * Tagged SPECIAL with Border as target, like the other bordered controls; getBorder gives null
     * until setBorder runs.
     */
    @ControlField(type = ControlField.Type.SPECIAL, target = Border.class)
    private LocaleValue<Border> border;
    private String borderType;

    /**
     * setBindType and getBindType sit apart in the class but read and write the same field.
     */
    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public String getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }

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

    public String getBindType() {
        return bindType;
    }
}
