/*
 * Paints a whole cell in a fixed order: the background through CellBackgroundRender, then the text
 * through NoteTextRender, then all four straight border sides through BorderRender. The three
 * helpers are held as fields and reused on every call. isDrawBorder and isFillBackground return
 * false so that the caller does not paint those parts a second time.
 */
package kd.bos.print.core.ctrl.kdf.util.render;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * Paints a whole cell: background, text and borders, so the caller paints nothing else.
 */
public class CellTextRender implements IExtBasicRender {

    /**
     * 15 sets the bits of the four straight sides only, so diagonal borders in the style are never
     * drawn by this renderer.
     */
    private static final BorderRender.BorderInfo ALL_SIDES = new BorderRender.BorderInfo(15);

    private final CellBackgroundRender backgroundRender = new CellBackgroundRender();

    private final NoteTextRender noteTextRender = new NoteTextRender();

    private final BorderRender borderRender = new BorderRender();

    @Override
    public void draw(Graphics g, Shape cell, Object value, Style style) {
        // The order matters: the background goes first so that it does not cover the text, and the
        // borders go last so they lie over any text that reaches the edge.
        backgroundRender.draw(g, cell, value, style);
        noteTextRender.draw(g, cell, value, style);
        Rectangle r = cell.getBounds();
        // The border helper takes a float rectangle, so it is built from the cell shape's integer
        // bounds.
        borderRender.draw(g, new Rectangle2D.Float(r.x, r.y, r.width, r.height), ALL_SIDES, style);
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
        return false;
    }

    @Override
    public boolean isFillBackground() {
        return false;
    }
}
