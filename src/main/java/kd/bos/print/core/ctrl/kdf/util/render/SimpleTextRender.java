/*
 * Draws a value's toString as a single line with drawString, using the style's font, color,
 * indentation and alignment. The placement is worked out from the FontMetrics of the Graphics. A
 * null value draws nothing. There is no wrapping and no clipping here; the flags ask the caller to
 * clip, draw borders and fill the background.
 */
package kd.bos.print.core.ctrl.kdf.util.render;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

/**
 * Draws a cell value as one line of text, aligned as the style says and never wrapped.
 */
public class SimpleTextRender implements IExtBasicRender {

    @Override
    public void draw(Graphics g, Shape cell, Object value, Style style) {
        if (value == null) {
            return;
        }
        String text = value.toString();
        Rectangle rect = cell.getBounds();
        g.setFont(style.getFont());
        g.setColor(style.getFontColor());
        FontMetrics fm = g.getFontMetrics();
        // Indentation is the default offset and applies only to left alignment; the centre and
        // right branches replace x entirely.
        int x = rect.x + style.getIndentation();
        if (style.getHorizontalAlign() == Styles.HorizontalAlignment.CENTER) {
            // A 40-wide string in a 100-wide cell starts 30 to the right of the cell's left edge.
            x = rect.x + (rect.width - fm.stringWidth(text)) / 2;
        } else if (style.getHorizontalAlign() == Styles.HorizontalAlignment.RIGHT) {
            x = rect.x + rect.width - fm.stringWidth(text);
        }
        // drawString takes a baseline, so y starts one ascent below the top. Middle alignment then
        // adds half the gap between the cell height and the font height.
        int y = rect.y + fm.getAscent();
        if (style.getVerticalAlign() == Styles.VerticalAlignment.MIDDLE) {
            y += (rect.height - fm.getHeight()) / 2;
        } else if (style.getVerticalAlign() == Styles.VerticalAlignment.BOTTOM) {
            y += rect.height - fm.getHeight();
        }
        g.drawString(text, x, y);
    }

    @Override
    public void draw(Graphics g, Shape cell, Object value, Style style, Object extra) {
        draw(g, cell, value, style);
    }

    @Override
    public boolean isClip() {
        return true;
    }

    @Override
    public boolean isDrawBorder() {
        return true;
    }

    @Override
    public boolean isFillBackground() {
        return true;
    }
}
