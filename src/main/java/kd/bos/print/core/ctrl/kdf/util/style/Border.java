/*
 * Reads one side's width, pen and color out of a style when constructed, so later changes
 * elsewhere do not alter it.
 */
package kd.bos.print.core.ctrl.kdf.util.style;

import java.awt.Color;

/**
 * 样式某一边的边框：线宽、线型和颜色。
 */
public class Border {

    final Styles.Position position;
    final LineStyle lineStyle;
    final PenStyle penStyle;
    final Color color;

    public Border(Styles.Position position, Style style) {
        this.position = position;
        this.lineStyle = style.getBorderLineStyle(position);
        this.penStyle = style.getBorderPenStyle(position);
        this.color = style.getBorderColor(position);
    }

    /** True when this side has no line. */
    public boolean isNull() {
        // An unset width slot counts as no line, just as a zero width does.
        return lineStyle == null || lineStyle.isNullBorder();
    }
}
