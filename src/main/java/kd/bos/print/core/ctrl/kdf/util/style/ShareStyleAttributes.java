/*
 * Stores every style attribute in one fixed Object array of 40 slots at constant slot numbers, and
 * reads them back through typed getters that give false, 0 or 0f for unset boolean and number
 * slots and null for unset object slots. StyleAttributes writes the same array, and Styles reads
 * it directly to merge attribute sets and to use its contents as cache keys. Each instance gets a
 * fresh id from a global counter, so two instances with equal values still have different ids.
 */
package kd.bos.print.core.ctrl.kdf.util.style;

import java.awt.Color;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 只读的样式属性集合。每个属性占一个槽位，槽位为null表示该属性未设置。<br>
 * Styles对相同取值的实例进行共享，因此本类的取值在构造后不再改变；可写的子类是StyleAttributes。
 */
public class ShareStyleAttributes {

    static final int FONT_NAME = 0;
    static final int FONT_SIZE = 1;
    static final int BOLD = 2;
    static final int ITALIC = 3;
    static final int UNDERLINE = 4;
    static final int STRIKE_THROUGH = 5;
    static final int FONT_COLOR = 6;
    static final int BACKGROUND = 7;
    static final int PATTERN = 8;
    static final int PATTERN_COLOR = 9;
    static final int H_ALIGN = 10;
    static final int V_ALIGN = 11;
    static final int WRAP_TEXT = 12;
    static final int SHRINK_TEXT = 13;
    static final int CLIP = 14;
    static final int HIDED = 15;
    static final int INDENTATION = 16;
    static final int ROTATION = 17;
    static final int WEIGHT = 18;
    static final int WORD_SPACING = 19;
    static final int LINE_SPACING = 20;
    static final int PADDING = 21;
    /** Six slots each, indexed by Styles.Position.getIndex(). */
    static final int BORDER_LINE = 22;
    static final int BORDER_PEN = 28;
    static final int BORDER_COLOR = 34;
    /**
     * COUNT stays below 64, so each slot has its own bit in the long masks of sameBits and
     * clearAttributes.
     */
    static final int COUNT = 40;

    private static final AtomicLong UIDS = new AtomicLong();

    final Object[] values = new Object[COUNT];

    private final long uid = UIDS.incrementAndGet();

    ShareStyleAttributes() {
    }

    protected ShareStyleAttributes(ShareStyleAttributes ssa) {
        // Copies slot references, not the objects they point to; the copy holds the same Color,
        // Rect and other instances.
        System.arraycopy(ssa.values, 0, values, 0, COUNT);
    }

    /** Identifies this instance, e.g. as the style id written to xml. */
    public long getUID() {
        return uid;
    }

    /** Number of attribute slots; bit i of sameBits and clearAttributes stands for slot i. */
    public int count() {
        return COUNT;
    }

    /**
     * Returns the bits of the slots in [from, to) that are set in both and hold equal values.
     */
    public long sameBits(ShareStyleAttributes ssa, int from, int to) {
        long bits = 0;
        for (int i = from; i < to; i++) {
            // A slot unset here never matches, and one unset only in ssa fails equals(null). Two
            // sets sharing only font size 12, checked over [0, COUNT), give bit 1, that is 2.
            if (values[i] != null && values[i].equals(ssa.values[i])) {
                bits |= 1L << i;
            }
        }
        return bits;
    }

    public boolean isEmpty() {
        for (Object value : values) {
            if (value != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when all 40 slots are set, as in a copy of the default attributes.
     */
    public boolean isFull() {
        for (Object value : values) {
            if (value == null) {
                return false;
            }
        }
        return true;
    }

    private boolean bool(int slot) {
        // Unset and FALSE both read as false.
        return Boolean.TRUE.equals(values[slot]);
    }

    private int integer(int slot) {
        Object value = values[slot];
        // Unset slots read as 0, so an unset font size reads as 0 here; Styles.getStyle fills
        // unset slots from the defaults before a Style is made.
        return value == null ? 0 : ((Integer) value).intValue();
    }

    private float decimal(int slot) {
        Object value = values[slot];
        return value == null ? 0f : ((Float) value).floatValue();
    }

    public String getFontName() {
        return (String) values[FONT_NAME];
    }

    public int getFontSize() {
        return integer(FONT_SIZE);
    }

    public boolean isBold() {
        return bool(BOLD);
    }

    public boolean isItalic() {
        return bool(ITALIC);
    }

    public boolean isUnderline() {
        return bool(UNDERLINE);
    }

    public boolean isStrikeThrough() {
        return bool(STRIKE_THROUGH);
    }

    public Color getFontColor() {
        return (Color) values[FONT_COLOR];
    }

    public Color getBackground() {
        return (Color) values[BACKGROUND];
    }

    public Pattern getPattern() {
        return (Pattern) values[PATTERN];
    }

    public Color getPatternColor() {
        return (Color) values[PATTERN_COLOR];
    }

    public Styles.HorizontalAlignment getHorizontalAlign() {
        return (Styles.HorizontalAlignment) values[H_ALIGN];
    }

    public Styles.VerticalAlignment getVerticalAlign() {
        return (Styles.VerticalAlignment) values[V_ALIGN];
    }

    public boolean isWrapText() {
        return bool(WRAP_TEXT);
    }

    public boolean isShrinkText() {
        return bool(SHRINK_TEXT);
    }

    public boolean isClip() {
        return bool(CLIP);
    }

    public boolean isHided() {
        return bool(HIDED);
    }

    public int getIndentation() {
        return integer(INDENTATION);
    }

    public int getRotation() {
        return integer(ROTATION);
    }

    public int getWeight() {
        return integer(WEIGHT);
    }

    public float getWordspacing() {
        return decimal(WORD_SPACING);
    }

    public float getLinespacing() {
        return decimal(LINE_SPACING);
    }

    public Rect getPadding() {
        return (Rect) values[PADDING];
    }

    public LineStyle getBorderLineStyle(Styles.Position pos) {
        // Each border slot is its block base plus the side's ordinal: TOP (1) reads slot 23.
        return (LineStyle) values[BORDER_LINE + pos.getIndex()];
    }

    public PenStyle getBorderPenStyle(Styles.Position pos) {
        return (PenStyle) values[BORDER_PEN + pos.getIndex()];
    }

    public Color getBorderColor(Styles.Position pos) {
        return (Color) values[BORDER_COLOR + pos.getIndex()];
    }
}
