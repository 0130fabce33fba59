/*
 * Holds one line of wrapped output. addChunk splits a chunk against the line's width bounds,
 * stores the part that fits and returns the rest for the next line. Both bounds are reduced by the
 * style's left and right border widths.
 */
package kd.bos.print.core.execute.render.common.linewrap;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

public class TextLine {

    private TextChunk lineChunk;

    private final float minWidth;

    private final float maxWidth;

    /**
     * With a style, both bounds lose the left plus right border width; for example 100 with
     * borders of 1 and 2 becomes 97.
     */
    public TextLine(float minWidth, float maxWidth, Style style) {
        if (style == null) {
            this.minWidth = minWidth;
            this.maxWidth = maxWidth;
        } else {
            int borderWidth = style.getBorderLineStyle(Styles.Position.LEFT).getWidth()
                + style.getBorderLineStyle(Styles.Position.RIGHT).getWidth();
            this.minWidth = minWidth - borderWidth;
            this.maxWidth = maxWidth - borderWidth;
        }
    }

    /**
     * Stores the kept part and drops one trailing space from it when text overflowed. When split
     * keeps nothing and the line is still empty, truncate forces part of the overflow onto this
     * line so wrapping can move on. A later call replaces the stored chunk rather than adding to
     * it.
     */
    public TextChunk addChunk(TextChunk chunk) {
        if (chunk != null && !"".equals(chunk.toString())) {
            TextChunk overflow = chunk.split(this.minWidth, this.maxWidth);
            if (chunk.length() > 0) {
                if (overflow != null) {
                    chunk.trimLastSpace();
                }
                this.lineChunk = chunk;
            } else if (this.lineChunk == null && overflow != null) {
                chunk = overflow;
                overflow = chunk.truncate(this.minWidth);
                if (chunk.length() > 0) {
                    this.lineChunk = chunk;
                    return overflow;
                }
                if (overflow != null) {
                    this.lineChunk = overflow;
                }
                return null;
            }
            return overflow;
        }
        return null;
    }

    public TextChunk getCurrentChunk() {
        return this.lineChunk;
    }

    public boolean isHardEntry() {
        if (this.lineChunk != null) {
            return this.lineChunk.isHardEntry();
        }
        return false;
    }

    @Override
    public String toString() {
        if (this.lineChunk == null) {
            return "";
        }
        return this.lineChunk.toString();
    }

    public boolean isEmpty() {
        return this.lineChunk == null;
    }
}
