package kd.bos.print.core.ctrl.kdf.util.render;

import java.awt.Graphics;
import java.awt.Shape;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * Draws a cell value as text (wrapped as the style says); the caller paints background and borders.
 */
public class TextRender implements IExtBasicRender {

    private final NoteTextRender noteTextRender = new NoteTextRender();

    @Override
    public void draw(Graphics g, Shape cell, Object value, Style style) {
        noteTextRender.draw(g, cell, value, style);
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
