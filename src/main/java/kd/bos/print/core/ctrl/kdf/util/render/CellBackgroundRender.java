/*
 * Fills a cell shape with the style's fill paint and puts the previous paint back afterwards. The
 * value is ignored. The flags ask the caller to clip and to draw borders, but not to fill the
 * background, because this fill already does that.
 */
package kd.bos.print.core.ctrl.kdf.util.render;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * Fills a cell with the style's background paint (color or pattern); the value is not drawn.
 */
public class CellBackgroundRender implements IExtBasicRender {

    @Override
    public void draw(Graphics g, Shape cell, Object value, Style style) {
        Graphics2D g2 = (Graphics2D) g;
        // Saved so that only this fill uses the style's paint, and later drawing on the same
        // Graphics keeps the caller's paint.
        Paint old = g2.getPaint();
        g2.setPaint(style.getFillPaint());
        g2.fill(cell);
        g2.setPaint(old);
    }

    /**
     * The extra object is ignored; this form behaves the same as the four-argument draw.
     */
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
        return false;
    }
}
