/*
 * Writable form of the attribute slots: each setter boxes its argument into the matching slot,
 * setFont and setBorder fill several slots at once, and clearAttributes unsets slots picked by a
 * bit mask. Styles turns a finished set into a shared read-only one.
 */
package kd.bos.print.core.ctrl.kdf.util.style;

import java.awt.Color;
import java.awt.Font;

/**
 * 可写的样式属性集合，用于组装新样式：通过Styles.getStyle得到共享的只读Style。
 */
public class StyleAttributes extends ShareStyleAttributes {

    StyleAttributes() {
    }

    /**
     * Starts from ssa's slot values; later setters change only this copy's array.
     */
    StyleAttributes(ShareStyleAttributes ssa) {
        super(ssa);
    }

    /** Unsets every slot whose bit is set, e.g. the result of sameBits. */
    public void clearAttributes(long bits) {
        for (int i = 0; i < COUNT; i++) {
            // Bit i clears slot i: bits 6 (binary 110) unset FONT_SIZE and BOLD and leave every
            // other slot alone.
            if ((bits & (1L << i)) != 0) {
                values[i] = null;
            }
        }
    }

    public void setFontName(String name) {
        // Passing null unsets the slot again, as with every object-valued setter here.
        values[FONT_NAME] = name;
    }

    public void setFontSize(int size) {
        values[FONT_SIZE] = Integer.valueOf(size);
    }

    public void setBold(boolean bold) {
        values[BOLD] = Boolean.valueOf(bold);
    }

    public void setItalic(boolean italic) {
        values[ITALIC] = Boolean.valueOf(italic);
    }

    /** Takes name, size, bold and italic from the font. */
    public void setFont(Font font) {
        // Font.getSize gives the point size rounded to an integer, so a fractional size is not
        // kept.
        setFontName(font.getName());
        setFontSize(font.getSize());
        setBold(font.isBold());
        setItalic(font.isItalic());
    }

    public void setUnderline(boolean underline) {
        values[UNDERLINE] = Boolean.valueOf(underline);
    }

    public void setStrikeThrough(boolean strikeThrough) {
        values[STRIKE_THROUGH] = Boolean.valueOf(strikeThrough);
    }

    public void setFontColor(Color color) {
        values[FONT_COLOR] = color;
    }

    public void setBackground(Color color) {
        values[BACKGROUND] = color;
    }

    public void setHorizontalAlign(Styles.HorizontalAlignment align) {
        values[H_ALIGN] = align;
    }

    public void setVerticalAlign(Styles.VerticalAlignment align) {
        values[V_ALIGN] = align;
    }

    public void setWrapText(boolean wrap) {
        values[WRAP_TEXT] = Boolean.valueOf(wrap);
    }

    public void setShrinkText(boolean shrink) {
        values[SHRINK_TEXT] = Boolean.valueOf(shrink);
    }

    public void setClip(boolean clip) {
        values[CLIP] = Boolean.valueOf(clip);
    }

    public void setHided(boolean hided) {
        values[HIDED] = Boolean.valueOf(hided);
    }

    public void setIndentation(int indentation) {
        values[INDENTATION] = Integer.valueOf(indentation);
    }

    public void setRotation(int rotation) {
        values[ROTATION] = Integer.valueOf(rotation);
    }

    public void setWeight(int weight) {
        values[WEIGHT] = Integer.valueOf(weight);
    }

    public void setWordspacing(float spacing) {
        values[WORD_SPACING] = Float.valueOf(spacing);
    }

    public void setPadding(Rect padding) {
        values[PADDING] = padding;
    }

    public void setBorderLineStyle(Styles.Position pos, LineStyle lineStyle) {
        // The side's ordinal picks the slot in each border block, e.g. BOTTOM (3) writes slot 25.
        values[BORDER_LINE + pos.getIndex()] = lineStyle;
    }

    public void setBorderPenStyle(Styles.Position pos, PenStyle penStyle) {
        values[BORDER_PEN + pos.getIndex()] = penStyle;
    }

    public void setBorderColor(Styles.Position pos, Color color) {
        values[BORDER_COLOR + pos.getIndex()] = color;
    }

    /** Sets line, pen and color of the border's side. */
    public void setBorder(Border border) {
        // Fields read from a style side with unset slots are null and so unset the same slots
        // here.
        setBorderLineStyle(border.position, border.lineStyle);
        setBorderPenStyle(border.position, border.penStyle);
        setBorderColor(border.position, border.color);
    }
}
