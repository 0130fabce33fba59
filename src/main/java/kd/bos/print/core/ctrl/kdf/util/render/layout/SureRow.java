package kd.bos.print.core.ctrl.kdf.util.render.layout;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * One laid-out row of text, drawn with its baseline start at point.
 */
public abstract class SureRow {

    /**
     * Starts at (0, 0). NoteTextRender translates the graphics instead of moving this point.
     */
    protected Point2D.Double point = new Point2D.Double();

    public Point2D.Double getPoint() {
        return point;
    }

    public abstract void draw(Graphics2D g2d);

    public abstract double getAdvance();

    public abstract double getAscent();

    public abstract double getDescent();
}
