package kd.bos.print.core.ctrl.kdf.util.style;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 画笔线型（实线、虚线、点线……）。实例按名称共享。
 */
public final class PenStyle {

    private static final PenStyle SOLID = new PenStyle(null);
    /**
     * Filled only in the static block and only read afterwards, so the plain HashMap is not
     * locked.
     */
    private static final Map<String, PenStyle> PENS = new HashMap<>();

    static {
        PENS.put("solid", SOLID);
        PENS.put("dashed", new PenStyle(new float[] { 6, 3 }));
        PENS.put("dotted", new PenStyle(new float[] { 1, 2 }));
        PENS.put("dashdot", new PenStyle(new float[] { 6, 2, 1, 2 }));
        PENS.put("dashdotdot", new PenStyle(new float[] { 6, 2, 1, 2, 1, 2 }));
        // The aliases point at the same instances as the full names.
        PENS.put("dash", PENS.get("dashed"));
        PENS.put("dot", PENS.get("dotted"));
    }

    /** Dash pattern for a line of width 1; null is a solid line. */
    private final float[] dash;

    private PenStyle(float[] dash) {
        this.dash = dash;
    }

    /** The pen of the name ("solid", "dashed", "dotted", ...); an unknown or null name is solid. */
    public static PenStyle getPenStyle(String name) {
        // Trimmed and lower-cased with a fixed locale, so " Dashed " finds "dashed" whatever the
        // default locale is.
        PenStyle pen = name == null ? null : PENS.get(name.trim().toLowerCase(Locale.ENGLISH));
        return pen == null ? SOLID : pen;
    }

    /** The stroke of this pen for a line width; the dash pattern grows with the width. */
    public Stroke getStroke(int width) {
        if (dash == null) {
            return new BasicStroke(width);
        }
        float[] scaled = new float[dash.length];
        for (int i = 0; i < dash.length; i++) {
            // Scaled by width, e.g. dashed at width 3 gives 18 on and 9 off. Widths of 0 or less
            // scale by 1.
            scaled[i] = dash[i] * Math.max(width, 1);
        }
        return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, scaled, 0f);
    }

    /** The stroke of this pen at width 1. */
    public Stroke getBaseStroke() {
        return getStroke(1);
    }
}
