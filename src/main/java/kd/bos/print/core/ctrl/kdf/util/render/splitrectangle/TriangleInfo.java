package kd.bos.print.core.ctrl.kdf.util.render.splitrectangle;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * One region of a diagonal (split) header: its text and how it is drawn.
 */
public class TriangleInfo {

    /**
     * A new region has a null style and text and all three flags false. This class only holds the
     * values and applies none of them.
     */
    private Style style;
    private String text;
    private boolean lean;
    private boolean autoZoom;
    private boolean drawBackground;

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Whether the text is turned along the region's lines. */
    public boolean isLean() {
        return lean;
    }

    public void setLean(boolean lean) {
        this.lean = lean;
    }

    /** Whether the text shrinks to fit the region. */
    public boolean isAutoZoom() {
        return autoZoom;
    }

    public void setAutoZoom(boolean autoZoom) {
        this.autoZoom = autoZoom;
    }

    public boolean isDrawBackground() {
        return drawBackground;
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }
}
