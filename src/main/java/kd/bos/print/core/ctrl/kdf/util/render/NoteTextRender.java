/*
 * Draws text into a rectangle. The text comes from a value's toString or from a LineWrapParam. It
 * is made into an AttributedString that carries the style's font, color, underline and
 * strikethrough. A row breaker cuts it into rows: TextLayoutBreaker uses a line length, while
 * TruncTextBreaker takes its breaks from the parameter. All rows are gathered before drawing, so
 * drawRows can work out the total height, align the block vertically, clip it if the style asks,
 * and draw each row at its own baseline.
 */
package kd.bos.print.core.ctrl.kdf.util.render;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.render.layout.IRowBreaker;
import kd.bos.print.core.ctrl.kdf.util.render.layout.SureRow;
import kd.bos.print.core.ctrl.kdf.util.render.layout.SureTextLayout;
import kd.bos.print.core.ctrl.kdf.util.render.layout.TextLayoutBreaker;
import kd.bos.print.core.ctrl.kdf.util.render.layout.TruncTextBreaker;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;

/**
 * 在矩形内按样式画文本：换行（样式的wrapText，或按换行参数的规则），对齐，行距，剪裁，下划线和删除线。
 */
public class NoteTextRender {

    /**
     * Created lazily by shareInstance under the class lock; other code can still create its own
     * instances with new.
     */
    private static NoteTextRender instance;

    public static synchronized NoteTextRender shareInstance() {
        if (instance == null) {
            instance = new NoteTextRender();
        }
        return instance;
    }

    /**
     * Draws the value's text; it wraps at the rectangle width only when the style wraps, otherwise
     * only at newlines.
     */
    public void draw(Graphics g, Shape clip, Object value, Style style) {
        // A null value, or a value whose text is empty, draws nothing.
        String text = value == null ? null : value.toString();
        if (text == null || text.length() == 0) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        Rectangle rect = clip.getBounds();
        TextLayoutBreaker breaker = new TextLayoutBreaker(styledText(text, style), g2.getFontRenderContext());
        // The wrap width leaves out the indentation; a 100-wide cell with indentation 8 wraps at
        // 92, and Float.MAX_VALUE stands for a length no row reaches.
        breaker.setLineLength(style.isWrapText() ? rect.width - style.getIndentation() : Float.MAX_VALUE);
        drawRows(g2, rect, rows(breaker), style);
    }

    /**
     * Draws the parameter's text, broken where its wrap rule (and word flex) puts the breaks.
     */
    public void draw(Graphics g, Shape clip, LineWrapParam param, Style style) {
        String text = param.getText();
        if (text == null || text.length() == 0) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        FontRenderContext frc = g2.getFontRenderContext();
        // No line length is set here; the TruncTextBreaker built from the parameter decides the
        // row breaks.
        drawRows(g2, clip.getBounds(), rows(new TruncTextBreaker(styledText(text, style), frc, param)), style);
    }

    private static AttributedString styledText(String text, Style style) {
        AttributedString as = new AttributedString(text);
        as.addAttribute(TextAttribute.FONT, style.getFont());
        // The foreground attribute is added only when the style has a font color; otherwise the
        // text carries no color attribute.
        if (style.getFontColor() != null) {
            as.addAttribute(TextAttribute.FOREGROUND, style.getFontColor());
        }
        if (style.isUnderline()) {
            as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        }
        if (style.isStrikeThrough()) {
            as.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        }
        return as;
    }

    /**
     * Drains the breaker completely, because vertical alignment needs every row's height before
     * the first row is drawn.
     */
    private static List<SureRow> rows(IRowBreaker breaker) {
        List<SureRow> rows = new ArrayList<>();
        while (breaker.hasNext()) {
            rows.add(breaker.nextRow());
        }
        return rows;
    }

    /**
     * A SureTextLayout row is widened by its flex offset times its length, so an advance of 80
     * with offset 0.5 and length 10 measures 85; this width is used for centre and right
     * alignment.
     */
    private static double width(SureRow row) {
        if (row instanceof SureTextLayout) {
            SureTextLayout layout = (SureTextLayout) row;
            return row.getAdvance() + layout.getFlexOffset() * layout.getLength();
        }
        return row.getAdvance();
    }

    private static void drawRows(Graphics2D g2, Rectangle rect, List<SureRow> rows, Style style) {
        // The block height is each row's ascent plus descent, plus the line spacing between rows;
        // three rows of 12 with spacing 2 give 36 + 4 = 40.
        float lineSpacing = style.getLinespacing();
        double height = 0;
        for (SureRow row : rows) {
            height += row.getAscent() + row.getDescent();
        }
        height += lineSpacing * (rows.size() - 1);

        double y = rect.y;
        // Middle alignment in a 50-high cell with a 40-high block starts 5 below the top; when the
        // block is taller than the cell the offset goes negative and the text starts above the
        // cell.
        if (style.getVerticalAlign() == Styles.VerticalAlignment.MIDDLE) {
            y += (rect.height - height) / 2;
        } else if (style.getVerticalAlign() == Styles.VerticalAlignment.BOTTOM) {
            y += rect.height - height;
        }

        // The clip is saved here and restored after the loop, so clipping to this rectangle never
        // leaks into later drawing.
        Shape oldClip = g2.getClip();
        if (style.isClip()) {
            g2.clip(rect);
        }
        for (SureRow row : rows) {
            double x = rect.x;
            if (style.getHorizontalAlign() == Styles.HorizontalAlignment.CENTER) {
                x += (rect.width - width(row)) / 2;
            } else if (style.getHorizontalAlign() == Styles.HorizontalAlignment.RIGHT) {
                x += rect.width - width(row);
            } else {
                // Indentation applies only to left or unset alignment; centred and right-aligned
                // rows ignore it.
                x += style.getIndentation();
            }
            // Each row is drawn at the origin of a frame moved to its start point and baseline,
            // and the frame is moved back straight after.
            double baseline = y + row.getAscent();
            g2.translate(x, baseline);
            row.draw(g2);
            g2.translate(-x, -baseline);
            // The next row starts below this one's ascent plus descent, plus the line spacing,
            // which matches the height summed above.
            y += row.getAscent() + row.getDescent() + lineSpacing;
        }
        g2.setClip(oldClip);
    }
}
