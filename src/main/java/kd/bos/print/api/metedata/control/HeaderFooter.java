/*
 * Describes a header or footer control: the base layout plus a per-locale border and a border
 * type, exposed through IBorderSupport. The border field is tagged SPECIAL with Border as target,
 * and getBorder returns null until a border is set.
 */
package kd.bos.print.api.metedata.control;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.api.metedata.control.support.IBorderSupport;

/**
 * 页眉页脚控件
 */
public class HeaderFooter extends BaseControl implements IBorderSupport {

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
}
