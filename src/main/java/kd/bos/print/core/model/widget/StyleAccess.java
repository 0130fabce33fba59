/*
 * Gives named read and write access to the style properties of one widget, keeping writes apart
 * from the base style. get answers from the recorded changes first, then from the Style passed to
 * the constructor. set records a change and drops the cached merge. getStyle merges the changes
 * over whatever style the widget holds at print time, and the result is cached per base style
 * object.
 */
package kd.bos.print.core.model.widget;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

/**
 * Reads and sets the style properties of a widget by name (see StyleKey). Properties set here are
 * kept apart and laid over whatever style the widget has when it is printed; getStyle(widget)
 * gives that result.
 */
public class StyleAccess {

    private final Style style;

    /**
     * Changes are applied in the order they were first set. A key set twice keeps its first place
     * but takes the latest value.
     */
    private final Map<String, Object> changes = new LinkedHashMap<>();

    /**
     * The base style and merged result of the last apply call form a one-entry cache. A set call
     * invalidates it by clearing lastBase.
     */
    private Style lastBase;

    private Style lastResult;

    public StyleAccess(Style style) {
        this.style = style;
    }

    /**
     * The style the widget prints with: its own style with the properties set through its
     * accessor laid over it.
     */
    public static Style getStyle(IPrintWidget widget) {
        return widget.getStyleAccess().apply(widget.getStyle());
    }

    /**
     * "#rrggbb" in lower case, e.g. red gives "#ff0000".
     */
    public static String color2string(Color color) {
        // The alpha channel is dropped. For example, new Color(0, 128, 255) gives "#0080ff".
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    public Object get(String key) {
        // containsKey is used instead of a null check, so a change set to null reads back as null
        // rather than falling through to the base style.
        if (changes.containsKey(key)) {
            return changes.get(key);
        }
        Style base = style;
        switch (key) {
            case "fontName":
                return base.getFontName();
            case "fontSize":
                return base.getFontSize();
            case "bold":
                return base.isBold();
            case "italic":
                return base.isItalic();
            case "underline":
                return base.isUnderline();
            case "strikeThrough":
                return base.isStrikeThrough();
            case "fontColor":
                return base.getFontColor();
            case "background":
                return base.getBackground();
            case "horizontalAlign":
                return base.getHorizontalAlign();
            case "verticalAlign":
                return base.getVerticalAlign();
            case "wrapText":
                return base.isWrapText();
            // Unknown keys read as null, and apply ignores them as well.
            default:
                return null;
        }
    }

    public void set(String key, Object value) {
        changes.put(key, value);
        lastBase = null;
    }

    private Style apply(Style base) {
        if (changes.isEmpty()) {
            return base;
        }
        // The cache matches on object identity. A different Style object with equal attributes is
        // merged again.
        if (base == lastBase) {
            return lastResult;
        }
        // Changes are written onto attributes taken from the base, then turned back into a Style
        // by Styles.getStyle.
        StyleAttributes sa = base.getNewAttribute();
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            apply(sa, change.getKey(), change.getValue());
        }
        lastBase = base;
        lastResult = Styles.getStyle(sa);
        return lastResult;
    }

    private static void apply(StyleAttributes sa, String key, Object value) {
        switch (key) {
            case "fontName":
                sa.setFontName((String) value);
                break;
            case "fontSize":
                // The value must be a Number. For example, 12 or 12.7 both give size 12, since
                // intValue truncates.
                sa.setFontSize(((Number) value).intValue());
                break;
            case "bold":
                sa.setBold(toBoolean(value));
                break;
            case "italic":
                sa.setItalic(toBoolean(value));
                break;
            case "underline":
                sa.setUnderline(toBoolean(value));
                break;
            case "strikeThrough":
                sa.setStrikeThrough(toBoolean(value));
                break;
            case "fontColor":
                sa.setFontColor(toColor(value));
                break;
            case "background":
                sa.setBackground(toColor(value));
                break;
            case "horizontalAlign":
                // A string is upper-cased before valueOf, so "center" maps to CENTER. A name with
                // no matching constant throws IllegalArgumentException.
                sa.setHorizontalAlign(value instanceof Styles.HorizontalAlignment ? (Styles.HorizontalAlignment) value
                        : Styles.HorizontalAlignment.valueOf(value.toString().toUpperCase()));
                break;
            case "verticalAlign":
                sa.setVerticalAlign(value instanceof Styles.VerticalAlignment ? (Styles.VerticalAlignment) value
                        : Styles.VerticalAlignment.valueOf(value.toString().toUpperCase()));
                break;
            case "wrapText":
                sa.setWrapText(toBoolean(value));
                break;
            default:
                break;
        }
    }

    private static boolean toBoolean(Object value) {
        // Strings equal to "true" in any case give true. Any other value, including null (which
        // becomes "null"), gives false.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    /**
     * A Color, or a string "#rrggbb".
     */
    private static Color toColor(Object value) {
        if (value instanceof Color) {
            return (Color) value;
        }
        // Color.decode also accepts "0x" prefixes and decimal numbers. Text it cannot parse throws
        // NumberFormatException.
        return Color.decode(value.toString());
    }
}
