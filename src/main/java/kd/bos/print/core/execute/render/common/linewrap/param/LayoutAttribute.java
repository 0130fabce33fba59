/*
 * Copies font and spacing settings from a Style so the font can be loaded again later through
 * KDFont.
 */
package kd.bos.print.core.execute.render.common.linewrap.param;

import java.awt.Font;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.swing.KDFont;

public class LayoutAttribute {

    private String fontName;

    private int fontSize;

    private Font defaultFont;

    private float lineSpacing;

    private float wordSpacing;

    /**
     * Style bits: bold adds 1 and italic adds 2, the same values as Font.BOLD and Font.ITALIC, so
     * bold italic is 3.
     */
    private int boldAndItalic = 0;

    public LayoutAttribute(Style style) {
        this.fontName = style.getFontName();
        this.fontSize = style.getKDFont().getSize();
        this.defaultFont = style.getFont();
        this.lineSpacing = style.getLinespacing();
        this.wordSpacing = style.getWordspacing();
        this.boldAndItalic += (style.isBold() ? 1 : 0);
        this.boldAndItalic += (style.isItalic() ? 2 : 0);
    }

    /**
     * Loads the font from the current name, style bits and size; the setters change what it loads,
     * but defaultFont stays the style's own font.
     */
    public Font createFont() {
        return KDFont.loadFontFromJAR(this.fontName, this.boldAndItalic, this.fontSize);
    }

    public String getFontName() {
        return this.fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public Font getDefaultFont() {
        return this.defaultFont;
    }

    public float getLineSpacing() {
        return this.lineSpacing;
    }

    public float getWordSpacing() {
        return this.wordSpacing;
    }
}
