/*
 * Draws a diagonal header from an AbstractTableSplitRectInfo value; any other value draws nothing.
 * Boundary points are first built in a frame where the split corner is the origin. The map method
 * then flips x and/or y into the real corner. Walking those points, each split point gives a line
 * from the corner and closes a region. Each region's text is drawn at the centroid of the corner
 * and the region's boundary points.
 */
package kd.bos.print.core.ctrl.kdf.util.render.splitrectangle;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.render.IExtBasicRender;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

/**
 * Draws a diagonal header (an AbstractTableSplitRectInfo value): the split lines in the style's
 * top border color and each region's text centred in the region.
 */
public class SplitRectTextRender implements IExtBasicRender {

    @Override
    public void draw(Graphics g, Shape cell, Object value, Style style) {
        if (!(value instanceof AbstractTableSplitRectInfo)) {
            return;
        }
        AbstractTableSplitRectInfo info = (AbstractTableSplitRectInfo) value;
        Rectangle r = cell.getBounds();
        // A null position counts as 0, the top-left corner; 1 and 2 flip x, and 2 and 3 flip y.
        int pos = info.getPosition() == null ? 0 : info.getPosition().intValue();
        boolean flipX = pos == 1 || pos == 2;
        boolean flipY = pos == 2 || pos == 3;

        // Boundary points from the corner's far vertical edge round to its far horizontal edge,
        // in a frame where the corner is top-left.
        double[] ys = info.getYSplitOffs().clone();
        // The arrays are cloned before sorting so that the info's own arrays keep their order;
        // sorting lets the walk go down the far vertical edge and then back along the far
        // horizontal edge.
        double[] xs = info.getXSplitOffs().clone();
        Arrays.sort(ys);
        Arrays.sort(xs);
        List<Point2D.Double> bounds = new ArrayList<>();
        // In a 100x60 cell with ys {30} and xs {40} the points are (100,0), (100,30), (100,60),
        // (40,60), (0,60).
        bounds.add(new Point2D.Double(r.width, 0));
        for (double y : ys) {
            bounds.add(new Point2D.Double(r.width, y));
        }
        bounds.add(new Point2D.Double(r.width, r.height));
        for (int i = xs.length - 1; i >= 0; i--) {
            bounds.add(new Point2D.Double(xs[i], r.height));
        }
        bounds.add(new Point2D.Double(0, r.height));

        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(style.getBorderColor(Styles.Position.TOP));
        g2.setStroke(style.getStroke(Styles.Position.TOP));
        int splitCount = ys.length + xs.length;
        List<Point2D.Double> region = new ArrayList<>();
        region.add(bounds.get(0));
        int regionIndex = 0;
        for (int i = 1; i < bounds.size(); i++) {
            Point2D.Double p = bounds.get(i);
            region.add(p);
            // Indexes 1 to ys.length are the vertical-edge splits and those after the far corner
            // are the horizontal-edge splits; the far corner itself and the last point only close
            // or extend a region. In the example, index 1 and index 3 are splits, giving three
            // regions.
            boolean isSplit = (i <= ys.length) || (i > ys.length + 1 && i < bounds.size() - 1);
            if (isSplit || i == bounds.size() - 1) {
                if (isSplit && splitCount > 0) {
                    g2.draw(new Line2D.Double(map(0, r.x, r.width, flipX), map(0, r.y, r.height, flipY),
                            map(p.x, r.x, r.width, flipX), map(p.y, r.y, r.height, flipY)));
                }
                // Regions beyond the info's triangle count get no text.
                if (regionIndex < info.size()) {
                    drawText(g2, info.getTriangleInfo(regionIndex), region, style, r, flipX, flipY);
                }
                regionIndex++;
                // The closing point starts the next region, so neighbouring regions share it; in
                // the example region 1 is (100,30), (100,60), (40,60).
                region.clear();
                region.add(p);
            }
        }
    }

    private static double map(double v, int origin, int size, boolean flip) {
        // Flipping measures from the far side; with flipX, 0 maps to r.x + width, so the corner
        // moves to the right edge.
        return flip ? origin + size - v : origin + v;
    }

    private static void drawText(Graphics2D g2, TriangleInfo tri, List<Point2D.Double> arc, Style style,
            Rectangle r, boolean flipX, boolean flipY) {
        if (tri.getText() == null || tri.getText().length() == 0) {
            return;
        }
        // A region's own style, when set, replaces the cell style for its font and color.
        Style textStyle = tri.getStyle() == null ? style : tri.getStyle();
        // Centroid of the corner and the arc points of the region.
        double cx = 0;
        double cy = 0;
        for (Point2D.Double p : arc) {
            cx += p.x;
            cy += p.y;
        }
        // The divisor counts the corner, which adds zero in this frame; region 0 of the example,
        // (100,0) and (100,30), gives a centroid of (66.7, 10).
        cx /= arc.size() + 1;
        cy /= arc.size() + 1;
        g2.setFont(textStyle.getFont());
        g2.setColor(textStyle.getFontColor());
        FontMetrics fm = g2.getFontMetrics();
        double x = map(cx, r.x, r.width, flipX) - fm.stringWidth(tri.getText()) / 2d;
        // The text is centred on the centroid: x moves back half the string width, and the
        // baseline moves down by half of ascent minus descent.
        double y = map(cy, r.y, r.height, flipY) + (fm.getAscent() - fm.getDescent()) / 2d;
        g2.drawString(tri.getText(), (float) x, (float) y);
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
