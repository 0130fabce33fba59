package kd.bos.print.core.ctrl.kdf.util.render.layout;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;

/**
 * One row of plain text in a single font.
 */
public final class SureTextLine extends SureRow {

    private final String text;

    private final Font font;

    private final TextLayout layout;

    public SureTextLine(String text, Font font, FontRenderContext frc) {
        this.text = text;
        this.font = font;
        // TextLayout does not take an empty string; an empty row is measured as a space.
        this.layout = new TextLayout(text.length() == 0 ? " " : text, font, frc);
    }

    @Override
    public void draw(Graphics2D g2d) {
        Font old = g2d.getFont();
        g2d.setFont(font);
        // The text is drawn with the row's font directly. The layout only supplies metrics.
        g2d.drawString(text, (float) point.x, (float) point.y);
        g2d.setFont(old);
    }

    @Override
    public double getAdvance() {
        // An empty row reports zero advance but keeps the space's ascent and descent, so it still
        // takes up a line's height.
        return text.length() == 0 ? 0 : layout.getAdvance();
    }

    @Override
    public double getAscent() {
        return layout.getAscent();
    }

    @Override
    public double getDescent() {
        return layout.getDescent();
    }

    /** Row height: ascent, descent and leading. */
    public double getHeight() {
        return layout.getAscent() + layout.getDescent() + layout.getLeading();
    }
}
