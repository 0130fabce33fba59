package kd.bos.print.core.ctrl.kdf.util.render.layout;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * Draws a single solid underline.
 */
public class StandardUnderline {

    /**
     * One shared instance is enough, since it holds no state.
     */
    public static final StandardUnderline DefaultUnderline = new StandardUnderline();

    /** Draws a line of the thickness from x1 to x2 at y, with the current paint. */
    public void drawUnderline(Graphics2D g2d, float thickness, float x1, float x2, float y) {
        // The old stroke is put back, so the thickness does not affect later drawing.
        Stroke old = g2d.getStroke();
        g2d.setStroke(new BasicStroke(thickness));
        g2d.draw(new Line2D.Float(x1, y, x2, y));
        g2d.setStroke(old);
    }
}
