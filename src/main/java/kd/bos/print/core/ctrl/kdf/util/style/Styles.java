/*
 * Interns style data in four HashMaps, each guarded by synchronizing on the map itself: attribute
 * sets, complete styles, font shells and stroke shells. getStyle merges the given sets slot by
 * slot, fills the slots still empty from DEFAULTS, and looks the result up by its value list, so
 * equal inputs return one Style instance; getSSA does the same for attribute sets without filling
 * defaults. The lookups rely on each slot value's equals, so values need value-based equals or
 * must be interned themselves, as LineStyle and PenStyle are.
 */
package kd.bos.print.core.ctrl.kdf.util.style;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 样式工厂：把属性集合变成共享的只读样式。取值相同的样式只有一个实例，所以样式可以用==比较。<br>
 * 未设置的属性取默认样式的值。
 */
public final class Styles {

    /** 边框位置 */
    public enum Position {
        LEFT, TOP, RIGHT, BOTTOM, DIAGONALLEFT, DIAGONALRIGHT;

        /**
         * Slots are chosen by ordinal, so reordering these constants moves every border slot.
         */
        public int getIndex() {
            return ordinal();
        }
    }

    /** 水平对齐 */
    public enum HorizontalAlignment {
        LEFT, CENTER, RIGHT;

        public int getValue() {
            return ordinal();
        }
    }

    /** 垂直对齐 */
    public enum VerticalAlignment {
        TOP, MIDDLE, BOTTOM;

        public int getValue() {
            return ordinal();
        }
    }

    /**
     * Declared before DEFAULTS so it is already set when createDefaults runs during class
     * initialization; placed after it, the default background would be null.
     */
    private static final Color NULL_COLOR = new Color(0, 0, 0, 0);

    private static final Map<List<Object>, Style> STYLES = new HashMap<>();
    private static final Map<List<Object>, ShareStyleAttributes> SHARES = new HashMap<>();
    private static final Map<Style.KDFontShell, Style.KDFontShell> FONT_SHELLS = new HashMap<>();
    private static final Map<Style.StrokeShell, Style.StrokeShell> STROKE_SHELLS = new HashMap<>();

    private static final ShareStyleAttributes DEFAULTS = createDefaults();

    private Styles() {
    }

    private static ShareStyleAttributes createDefaults() {
        StyleAttributes sa = new StyleAttributes();
        sa.setFontName("宋体");
        sa.setFontSize(12);
        sa.setBold(false);
        sa.setItalic(false);
        sa.setUnderline(false);
        sa.setStrikeThrough(false);
        sa.setFontColor(Color.BLACK);
        sa.setBackground(NULL_COLOR);
        // Pattern, pattern color and line spacing are written into the slot array directly, as
        // StyleAttributes has no setter for them.
        sa.values[ShareStyleAttributes.PATTERN] = Pattern.Solid;
        sa.values[ShareStyleAttributes.PATTERN_COLOR] = Color.BLACK;
        sa.setHorizontalAlign(HorizontalAlignment.LEFT);
        sa.setVerticalAlign(VerticalAlignment.MIDDLE);
        sa.setWrapText(false);
        sa.setShrinkText(false);
        sa.setClip(false);
        sa.setHided(false);
        sa.setIndentation(0);
        sa.setRotation(0);
        sa.setWeight(0);
        sa.setWordspacing(0f);
        sa.values[ShareStyleAttributes.LINE_SPACING] = Float.valueOf(0f);
        sa.setPadding(new Rect(0, 0, 0, 0));
        // Every side starts with no line, the solid pen (getPenStyle(null) falls back to it) and
        // black.
        for (Position pos : Position.values()) {
            sa.setBorderLineStyle(pos, LineStyle.NULL_LINE);
            sa.setBorderPenStyle(pos, PenStyle.getPenStyle(null));
            sa.setBorderColor(pos, Color.BLACK);
        }
        // Kept as a read-only copy rather than the writable set built above.
        return new ShareStyleAttributes(sa);
    }

    public static StyleAttributes getEmptySA() {
        return new StyleAttributes();
    }

    /** A writable copy of the default attributes: every slot is set. */
    public static StyleAttributes getDefaultSA() {
        return new StyleAttributes(DEFAULTS);
    }

    /** A writable copy of the attributes, e.g. of a Style. */
    public static StyleAttributes getSA(ShareStyleAttributes ssa) {
        return new StyleAttributes(ssa);
    }

    /** The shared read-only instance holding the same attributes as sa. */
    public static ShareStyleAttributes getSSA(StyleAttributes sa) {
        List<Object> key = Arrays.asList(sa.values.clone());
        synchronized (SHARES) {
            ShareStyleAttributes ssa = SHARES.get(key);
            if (ssa == null) {
                ssa = new ShareStyleAttributes(sa);
                // The stored key is the new instance's own slot list, which no setter writes, so
                // the entry keeps its hash.
                SHARES.put(Arrays.asList(ssa.values), ssa);
            }
            return ssa;
        }
    }

    /**
     * Merges the attribute sets; for each slot the first array element that sets it wins.
     */
    public static ShareStyleAttributes mergeSSA(ShareStyleAttributes[] ssas) {
        return getSSA(merge(ssas));
    }

    private static StyleAttributes merge(ShareStyleAttributes[] ssas) {
        StyleAttributes sa = new StyleAttributes();
        for (ShareStyleAttributes ssa : ssas) {
            if (ssa == null) {
                continue;
            }
            for (int i = 0; i < ShareStyleAttributes.COUNT; i++) {
                // Only empty slots are filled, so the earliest set wins: {A with size 10, B with
                // size 14 and bold} gives size 10 and bold. Null elements are skipped, and an
                // empty array gives an empty set.
                if (sa.values[i] == null) {
                    sa.values[i] = ssa.values[i];
                }
            }
        }
        return sa;
    }

    /** The shared style of the attributes; unset attributes take the default values. */
    public static Style getStyle(StyleAttributes sa) {
        return getStyle(new ShareStyleAttributes[] { sa });
    }

    /**
     * The shared style of the merged attributes (the first element setting a slot wins); unset
     * attributes take the default values.
     */
    public static Style getStyle(ShareStyleAttributes[] ssas) {
        // Merging with DEFAULTS last fills only the slots no element set, so every key slot is
        // set, and an input leaving size unset maps to the same Style as one setting the default
        // size 12.
        StyleAttributes sa = merge(new ShareStyleAttributes[] { merge(ssas), DEFAULTS });
        List<Object> key = Arrays.asList(sa.values);
        synchronized (STYLES) {
            Style style = STYLES.get(key);
            if (style == null) {
                style = new Style(sa);
                STYLES.put(Arrays.asList(style.values), style);
            }
            return style;
        }
    }

    public static Style getDefaultStyle() {
        return getStyle(getEmptySA());
    }

    static Style.KDFontShell getFontShell(String name, int fontStyle, int size) {
        Style.KDFontShell shell = new Style.KDFontShell(name, fontStyle, size);
        synchronized (FONT_SHELLS) {
            // Returns the first shell stored for an equal shell, so later callers with the same
            // name, style and size share that instance.
            Style.KDFontShell shared = FONT_SHELLS.get(shell);
            if (shared == null) {
                FONT_SHELLS.put(shell, shell);
                shared = shell;
            }
            return shared;
        }
    }

    static Style.StrokeShell getStrokeShell(PenStyle penStyle, LineStyle lineStyle) {
        Style.StrokeShell shell = new Style.StrokeShell(penStyle, lineStyle);
        synchronized (STROKE_SHELLS) {
            Style.StrokeShell shared = STROKE_SHELLS.get(shell);
            if (shared == null) {
                STROKE_SHELLS.put(shell, shell);
                shared = shell;
            }
            return shared;
        }
    }

    /** The transparent color standing for "no color". */
    public static Color getNullColor() {
        return NULL_COLOR;
    }

    public static boolean isNullColor(Color color) {
        // Any fully transparent color counts as no color, not only NULL_COLOR, and so does null.
        return color == null || color.getAlpha() == 0;
    }
}
