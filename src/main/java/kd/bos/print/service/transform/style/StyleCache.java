/*
 * Builds the style attributes of one page's controls, keyed by control id, and hands them to
 * readers by id. cacheStyleFromPage must run before readers ask, since each call clears the map
 * first. A control gets an entry only when it is a Text, a LayoutGrid or supports borders. Each
 * property is copied only when present and valid, so absent values stay at the empty style's
 * defaults.
 */
package kd.bos.print.service.transform.style;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.api.metedata.control.prop.BorderProp;
import kd.bos.print.api.metedata.control.prop.Padding;
import kd.bos.print.api.metedata.control.support.IBorderSupport;
import kd.bos.print.core.ctrl.kdf.util.style.PenStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Rect;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

/**
 * The styles of the controls of one template page, by control id: font, alignment, colors,
 * padding and border lines read from the control's metadata. Unset properties stay unset, so
 * they take the default style.
 */
public class StyleCache {

    /**
     * Keyed by control id; a duplicate id keeps the style of the later control in the page list.
     */
    private final Map<String, StyleAttributes> styles = new HashMap<>();

    /**
     * Replaces the cached styles with those of the page's controls.
     */
    public void cacheStyleFromPage(List<Control> page) {
        // Clearing keeps styles cached for an earlier page from applying to controls of this page
        // that share an id.
        styles.clear();
        for (Control control : page) {
            StyleAttributes sa = Styles.getEmptySA();
            // Tracks whether any style source applied; controls of other kinds get no entry, so
            // getStyle returns null and the reader keeps the element's own style.
            boolean styled = false;
            if (control instanceof Text) {
                readText(sa, (Text) control);
                styled = true;
            } else if (control instanceof LayoutGrid) {
                LayoutGrid grid = (LayoutGrid) control;
                readFont(sa, grid.getFontName(), grid.getFontSize());
                styled = true;
            }
            // Checked separately from the Text and LayoutGrid branches, so one control can get
            // both text style and borders in the same attribute set.
            if (control instanceof IBorderSupport) {
                readBorder(sa, value(((IBorderSupport) control).getBorder()));
                styled = true;
            }
            if (styled) {
                styles.put(control.getId(), sa);
            }
        }
    }

    /**
     * The style of the control, null when the page has no style for it.
     */
    public StyleAttributes getStyle(String id) {
        return styles.get(id);
    }

    private static void readText(StyleAttributes sa, Text text) {
        readFont(sa, text.getFontName(), text.getFontSize());
        Boolean bold = value(text.getBold());
        if (bold != null) {
            sa.setBold(bold);
        }
        Boolean italic = value(text.getItalic());
        if (italic != null) {
            sa.setItalic(italic);
        }
        Boolean underline = value(text.getUnderLine());
        if (underline != null) {
            sa.setUnderline(underline);
        }
        // An unknown alignment string leaves the alignment unset; vertical alignment accepts both
        // middle and center for MIDDLE.
        String hor = value(text.getHorAlignment());
        if ("center".equals(hor)) {
            sa.setHorizontalAlign(Styles.HorizontalAlignment.CENTER);
        } else if ("right".equals(hor)) {
            sa.setHorizontalAlign(Styles.HorizontalAlignment.RIGHT);
        } else if ("left".equals(hor)) {
            sa.setHorizontalAlign(Styles.HorizontalAlignment.LEFT);
        }
        String ver = value(text.getVerAlignment());
        if ("top".equals(ver)) {
            sa.setVerticalAlign(Styles.VerticalAlignment.TOP);
        } else if ("bottom".equals(ver)) {
            sa.setVerticalAlign(Styles.VerticalAlignment.BOTTOM);
        } else if ("middle".equals(ver) || "center".equals(ver)) {
            sa.setVerticalAlign(Styles.VerticalAlignment.MIDDLE);
        }
        // stringToColor returns null for blank, transparent or unreadable text, so those leave the
        // color unset.
        Color fore = StyleParser.stringToColor(value(text.getForeColor()));
        if (fore != null) {
            sa.setFontColor(fore);
        }
        Color back = StyleParser.stringToColor(value(text.getBackColor()));
        if (back != null) {
            sa.setBackground(back);
        }
        Padding padding = value(text.getPadding());
        if (padding != null) {
            // Sides are passed in left, top, right, bottom order; a missing side becomes 0 and
            // fractions round, e.g. 2.5 gives 3.
            sa.setPadding(new Rect(toInt(padding.getLeft()), toInt(padding.getTop()), toInt(padding.getRight()),
                    toInt(padding.getBottom())));
        }
    }

    private static void readFont(StyleAttributes sa, LocaleValue<String> fontName, LocaleValue<Integer> fontSize) {
        String name = value(fontName);
        // Blank names and non-positive sizes are skipped, keeping the default font.
        if (name != null && !name.trim().isEmpty()) {
            sa.setFontName(name);
        }
        Integer size = value(fontSize);
        if (size != null && size > 0) {
            sa.setFontSize(size);
        }
    }

    private static void readBorder(StyleAttributes sa, Border border) {
        if (border == null) {
            return;
        }
        readSide(sa, border, Styles.Position.TOP, Side.TOP);
        readSide(sa, border, Styles.Position.RIGHT, Side.RIGHT);
        readSide(sa, border, Styles.Position.BOTTOM, Side.BOTTOM);
        readSide(sa, border, Styles.Position.LEFT, Side.LEFT);
    }

    private enum Side { TOP, RIGHT, BOTTOM, LEFT }

    private static void readSide(StyleAttributes sa, Border border, Styles.Position pos, Side side) {
        Number width = side(border.getWidth(), side);
        // Every side gets a line and pen style even when its width is missing; a null width yields
        // NULL_LINE, so an unset side draws no line. Only the color is skipped when absent.
        sa.setBorderLineStyle(pos, StyleParser.getLineStyle(width));
        sa.setBorderPenStyle(pos, PenStyle.getPenStyle(side(border.getStyle(), side)));
        Color color = StyleParser.stringToColor(side(border.getColor(), side));
        if (color != null) {
            sa.setBorderColor(pos, color);
        }
    }

    /**
     * Picks one side from a per-side property; a missing property gives null for every side.
     */
    private static <T> T side(BorderProp<T> prop, Side side) {
        if (prop == null) {
            return null;
        }
        switch (side) {
            case TOP:
                return prop.getTop();
            case RIGHT:
                return prop.getRight();
            case BOTTOM:
                return prop.getBottom();
            default:
                return prop.getLeft();
        }
    }

    private static <T> T value(LocaleValue<T> value) {
        return value == null ? null : value.getLocaleValue();
    }

    private static int toInt(Number n) {
        // Rounds to the nearest integer, e.g. 1.6 gives 2; null gives 0.
        return n == null ? 0 : Math.round(n.floatValue());
    }
}
