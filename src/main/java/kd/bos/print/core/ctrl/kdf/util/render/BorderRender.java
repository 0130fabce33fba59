/*
 * Draws the chosen straight sides and diagonals of a cell border onto a Graphics2D, with each
 * side's line style, stroke and color taken from a Style. BorderInfo is a bit mask of the sides to
 * draw. draw visits every Styles.Position and skips a side when the mask lacks it or the style has
 * no line for it. Each straight side is moved inward by half its width. The caller's stroke and
 * color are put back before returning.
 */
package kd.bos.print.core.ctrl.kdf.util.render;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

/**
 * 按样式画单元格的边框线。线画在矩形以内：线宽为w时，线的中心离边缘w/2。
 */
public class BorderRender {

    /**
     * Which sides to draw: bit (1 &lt;&lt; Position.getIndex()) per side, so 15 is left, top, right
     * and bottom, 16 and 32 the two diagonals.
     */
    public static class BorderInfo {

        private final int sides;

        public BorderInfo(int sides) {
            this.sides = sides;
        }

        /**
         * Tests the side's bit in the mask; with sides 15 only bits 0 to 3 are set, so a position
         * whose getIndex() is 4 or more gives false.
         */
        boolean has(Styles.Position pos) {
            return (sides & (1 << pos.getIndex())) != 0;
        }
    }

    public void draw(Graphics g, Rectangle2D.Float rect, BorderInfo info, Style style) {
        Graphics2D g2 = (Graphics2D) g;
        // Kept so the stroke and color changed per side in the loop can be restored at the end,
        // leaving the caller's Graphics as it was.
        Stroke oldStroke = g2.getStroke();
        Color oldColor = g2.getColor();
        float x1 = rect.x;
        float y1 = rect.y;
        float x2 = rect.x + rect.width;
        float y2 = rect.y + rect.height;
        for (Styles.Position pos : Styles.Position.values()) {
            LineStyle ls = style.getBorderLineStyle(pos);
            if (!info.has(pos) || ls == null || ls.isNullBorder()) {
                continue;
            }
            // Offset of a straight side from the rectangle edge; for a width of 2 the left line
            // runs along x1 + 1 and the bottom line along y2 - 1.
            float half = ls.getWidth() / 2f;
            Line2D.Float line;
            switch (pos) {
                case LEFT:
                    line = new Line2D.Float(x1 + half, y1, x1 + half, y2);
                    break;
                case TOP:
                    line = new Line2D.Float(x1, y1 + half, x2, y1 + half);
                    break;
                case RIGHT:
                    line = new Line2D.Float(x2 - half, y1, x2 - half, y2);
                    break;
                case BOTTOM:
                    line = new Line2D.Float(x1, y2 - half, x2, y2 - half);
                    break;
                // The diagonals take no offset and run corner to corner; this one goes from
                // top-left to bottom-right.
                case DIAGONALLEFT:
                    line = new Line2D.Float(x1, y1, x2, y2);
                    break;
                // Every position not matched above draws the other diagonal, from top-right to
                // bottom-left.
                default:
                    line = new Line2D.Float(x2, y1, x1, y2);
                    break;
            }
            g2.setStroke(style.getStroke(pos));
            g2.setColor(style.getBorderColor(pos));
            g2.draw(line);
        }
        g2.setStroke(oldStroke);
        g2.setColor(oldColor);
    }
}
