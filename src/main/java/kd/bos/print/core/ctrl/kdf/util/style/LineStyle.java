/*
 * Interns border widths in a concurrent map so each positive width has one instance, and folds
 * every width of zero or less into NULL_LINE.
 */
package kd.bos.print.core.ctrl.kdf.util.style;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 边框线的线宽（像素）。实例按线宽共享，所以可以用==比较；线宽0就是NULL_LINE（无边框）。
 */
public final class LineStyle {

    public static final LineStyle NULL_LINE = new LineStyle(0);

    private static final ConcurrentMap<Integer, LineStyle> LINES = new ConcurrentHashMap<>();

    static {
        LINES.put(Integer.valueOf(0), NULL_LINE);
    }

    private final int width;

    private LineStyle(int width) {
        this.width = width;
    }

    /** The shared line style of the width; a width of 0 or less gives NULL_LINE. */
    public static LineStyle getLineStyle(int width) {
        // A width of -2 gives NULL_LINE too, so no instance ever holds a negative width.
        if (width <= 0) {
            return NULL_LINE;
        }
        LineStyle ls = LINES.get(Integer.valueOf(width));
        if (ls == null) {
            // putIfAbsent followed by get makes racing callers all return the instance that won
            // the insert, which keeps == comparisons valid.
            LINES.putIfAbsent(Integer.valueOf(width), new LineStyle(width));
            ls = LINES.get(Integer.valueOf(width));
        }
        return ls;
    }

    public int getWidth() {
        return width;
    }

    public boolean isNullBorder() {
        return width == 0;
    }
}
