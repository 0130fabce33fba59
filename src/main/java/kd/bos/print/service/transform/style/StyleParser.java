package kd.bos.print.service.transform.style;

import java.awt.Color;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;

/**
 * Turns the style values of template metadata (css-like colors, border widths) into print styles.
 */
public class StyleParser {

    /**
     * A border width to a line style: 0, negative or missing gives no line; a fraction of a pixel
     * still draws one pixel, e.g. 0.5 gives width 1, 2.4 gives 2.
     */
    public static LineStyle getLineStyle(Number width) {
        if (width == null || width.floatValue() <= 0) {
            return LineStyle.NULL_LINE;
        }
        return LineStyle.getLineStyle(Math.max(1, Math.round(width.floatValue())));
    }

    /**
     * A color written as "#rgb", "#rrggbb", "#rrggbbaa", "rgb(r,g,b)" or
     * "rgba(r,g,b,a)"; null for a blank or unreadable text and for "transparent".
     */
    public static Color stringToColor(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        // Trimming and lower-casing let " #FFF " and "RGB(1,2,3)" parse.
        String s = text.trim().toLowerCase();
        try {
            if (s.startsWith("#")) {
                String hex = s.substring(1);
                if (hex.length() == 3) {
                    // The short form doubles each digit, so "#abc" becomes "aabbcc".
                    hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
                }
                // Fewer than six digits, as in "#abcd", throw and give null. Digits beyond eight
                // are ignored.
                int rgb = Integer.parseInt(hex.substring(0, 6), 16);
                // "#ff000080" gives red with alpha 128. Six digits give an opaque color.
                int alpha = hex.length() == 8 ? Integer.parseInt(hex.substring(6, 8), 16) : 255;
                return new Color((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff, alpha);
            }
            if (s.startsWith("rgb")) {
                // A missing ")" or a part out of 0–255 throws, and the catch returns null.
                String[] parts = s.substring(s.indexOf('(') + 1, s.indexOf(')')).split(",");
                // The CSS alpha 0..1 is scaled to 0..255, so 0.5 gives 128.
                int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
                return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()), alpha);
            }
        } catch (RuntimeException e) {
            return null;
        }
        // Names such as "transparent" or "red" fall through to null.
        return null;
    }
}
