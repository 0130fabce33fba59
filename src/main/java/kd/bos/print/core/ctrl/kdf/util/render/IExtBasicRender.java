package kd.bos.print.core.ctrl.kdf.util.render;

import java.awt.Graphics;
import java.awt.Shape;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * A cell renderer: draws a value into a cell shape and tells the caller what else to paint.
 */
public interface IExtBasicRender {

    /**
     * Draws value into cell with style. The flags below tell the caller what it paints around this
     * call.
     */
    void draw(Graphics g, Shape cell, Object value, Style style);

    /** As draw/4, with an extra object the renderer may use. */
    void draw(Graphics g, Shape cell, Object value, Style style, Object extra);

    /** Whether the caller clips drawing to the cell. */
    boolean isClip();

    /** Whether the caller draws the cell borders. */
    boolean isDrawBorder();

    /** Whether the caller fills the cell background. */
    boolean isFillBackground();
}
