package kd.bos.print.core.ctrl.reportone.r1.print.common;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

/**
 * Wraps text character by character into a width (a newline always breaks), works out how much of
 * it fits between a minimum and a maximum height and draws it from the top. Sizes are pixels.
 */
public final class AdjustHeightRenderer {

    private AdjustHeightRenderer() {
    }

    /** What fitting the text gave. */
    public static class Result {

        private final int usedHeight;
        private final int cutPosition;
        private final boolean textCutOff;

        Result(int usedHeight, int cutPosition, boolean textCutOff) {
            this.usedHeight = usedHeight;
            this.cutPosition = cutPosition;
            this.textCutOff = textCutOff;
        }

        /** Height used: the fitted lines, at least the minimum height. */
        public int getUsedHeight() {
            return usedHeight;
        }

        /** Index of the first character that did not fit. */
        public int getCutPosition() {
            return cutPosition;
        }

        public boolean isTextCutOff() {
            return textCutOff;
        }
    }

    public static Result adjustHeight(String text, Style style, int minH, int maxH, int width) {
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(style.getFont());
        int lineHeight = lineHeight(fm, style);
        List<Integer> starts = lineStarts(text, fm, width);
        int lines = 0;
        while (lines < starts.size() - 1 && (lines + 1) * lineHeight <= maxH) {
            lines++;
        }
        int cut = starts.get(lines);
        return new Result(Math.max(lines * lineHeight, minH), cut, cut < text.length());
    }

    public static void draw(Graphics g, Rectangle rect, String text, Style style) {
        if (text == null || text.length() == 0) {
            return;
        }
        g.setFont(style.getFont());
        g.setColor(style.getFontColor());
        FontMetrics fm = g.getFontMetrics();
        int lineHeight = lineHeight(fm, style);
        List<Integer> starts = lineStarts(text, fm, rect.width);
        int y = rect.y + fm.getAscent();
        for (int i = 0; i < starts.size() - 1; i++) {
            String line = text.substring(starts.get(i), starts.get(i + 1)).replace("\n", "");
            int x = rect.x;
            if (style.getHorizontalAlign() == Styles.HorizontalAlignment.CENTER) {
                x += (rect.width - fm.stringWidth(line)) / 2;
            } else if (style.getHorizontalAlign() == Styles.HorizontalAlignment.RIGHT) {
                x += rect.width - fm.stringWidth(line);
            }
            g.drawString(line, x, y);
            y += lineHeight;
        }
    }

    private static int lineHeight(FontMetrics fm, Style style) {
        return fm.getHeight() + (int) style.getLinespacing();
    }

    /**
     * Start index of every line, followed by the text length (just 0 for empty text). Each line keeps at least one
     * character; a newline ends the line it is on.
     */
    private static List<Integer> lineStarts(String text, FontMetrics fm, int width) {
        List<Integer> starts = new ArrayList<>();
        starts.add(0);
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int w = fm.charWidth(c);
            if (c != '\n' && lineWidth + w > width && i > starts.get(starts.size() - 1)) {
                starts.add(i);
                lineWidth = 0;
            }
            lineWidth += w;
            if (c == '\n' && i + 1 < text.length()) {
                starts.add(i + 1);
                lineWidth = 0;
            }
        }
        if (text.length() > 0) {
            starts.add(text.length());
        }
        return starts;
    }
}
