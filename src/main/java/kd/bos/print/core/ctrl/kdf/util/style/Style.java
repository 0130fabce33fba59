/*
 * Holds a complete, read-only set of cell style attributes and lazily builds and caches the AWT
 * objects needed to render them. The font shell comes from Styles on first use. getFont prefers a
 * JAR-loaded font, and getKDFont returns a KDFont unless a process-wide default font has been set.
 * Border strokes are cached per position in a six-slot array of StrokeShell, each of which builds
 * its Stroke once. The background Paint is resolved from the fill pattern once and then reused.
 * The nested KDFontShell and StrokeShell define equality by the values they are built from.
 */
package kd.bos.print.core.ctrl.kdf.util.style;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import javax.swing.UIManager;

import kd.bos.print.core.ctrl.swing.KDFont;

/**
 * 本类是数据动态变化的最底层(只可读)实现，存放属性值。<br>
 * 本类相当于Swing的Styles和Styles.Element的混合体，其中，<br>
 * 后台数据存在_fs.font和_aSS中。因此，立刻获得Font和Stroke的<br>
 * 实例是个很耗时的工作。<br>
 * 
 */
public class Style extends ShareStyleAttributes {
    /**
     * Built on the first font request from either getFont or getKDFont and reused afterwards.
     */
    private KDFontShell _fs;// 延迟实例化KDFont的实例。也就是只有当这个成员要被调用时，才会去实例它。

    /**
     * One slot per Styles.Position index, filled on demand by getStrokeShell.
     */
    private StrokeShell[] _aSS;// 延迟实例化Stroke的实例

    private Paint _paint; // 延迟实例化Paint的实例

    /**
     * Static, so once set it applies to getKDFont of every Style in the process; getFont does not
     * consult it.
     */
    private static KDFont DEFAULT_FONT;

    /**
     * 构造. 这里的基本操作是确定当前值和默认值的关系.<br>
     * 以下工作都是迟延进行的。 1.字体相关属性值的备份. 2.Stroke相关属性值的备份. 3.Paint相关属性值的备份.<br>
     * 
     * @param ssa
     *            就是此类所用的StyleAttibutes的实例,一般是透传过来的.
     * 
     */
    public Style(ShareStyleAttributes ssa) {
        super(ssa);

        // 属性不完整时不能构建Style
        if (!ssa.isFull()) {
            // A Style must carry every attribute; a partial set is rejected here with an exception
            // that has no message.
            throw new IllegalArgumentException();
        }

        _aSS = new StrokeShell[6]; // 要么初始化，要么就设成null,所以在申请空间的时候就直接初始化
    }

    /**
     * 减法运算， <br>
     * 注意这里的顺序， 获得当前的Style与参数中StyleAttributes的差. 当前计算结果是可读写的，精简的.
     * 
     * @param style
     *            要与之比较的Style.
     * @return 返回二者的差组成的StyleAttributes，只返回不同部分的差值.
     */
    public ShareStyleAttributes subtract(Style style) {
        // Comparing a Style with itself yields null rather than an empty difference.
        if (this == style) {
            return null;
        }
        StyleAttributes sa = Styles.getSA(this);
        // Starts from a copy of all this style's attributes and clears those that sameBits reports
        // equal in the argument over the full range. Only this style's differing values remain.
        sa.clearAttributes(sa.sameBits(style, 0, sa.count()));
        return Styles.getSSA(sa);
    }

    /**
     * 设置统一使用的默认字体，设置后getKDFont总是返回该字体
     */
    public static void setDefaultFont(Font font) {
        DEFAULT_FONT = new KDFont(font.getAttributes());
    }

    /**
     * 这个只取KDFont对象，不处理jar中加载的字体
     *
     * @return
     */
    public KDFont getKDFont() {
        // A font set through setDefaultFont overrides this style's own name, size, bold and
        // italic.
        if (DEFAULT_FONT != null) {
            return DEFAULT_FONT;
        }

        if (_fs == null) {
            // The flag mirrors the AWT style bits: bold adds 1 and italic adds 2, so bold italic
            // gives 3.
            int flag = 0;
            if (this.isBold()) {
                flag++;
            }
            if (this.isItalic()) {
                flag += 2;
            }
            _fs = Styles.getFontShell(this.getFontName(), flag,
                    this.getFontSize());
        }
        return _fs.getFont();
    }

    /**
     * 获得本类对象的最终使用的字体{@link java.awt.Font}实例。<br>
     * 优先使用从jar中加载的字体，加载不到时使用KDFont。<br>
     * 
     * @return 返回该类型实例的字体信息的Font实例.
     */
    public Font getFont() {

        if (_fs == null) {

            int flag = 0;
            if (this.isBold()) {
                flag++;
            }
            if (this.isItalic()) {
                flag += 2;
            }

            _fs = Styles.getFontShell(this.getFontName(), flag,
                    this.getFontSize());
        }

        // The JAR font is preferred; when the shell returns none, a KDFont is built instead.
        Font f = _fs.getJARFont();
        if (f == null) {
            return _fs.getFont();
        }
        return f;
    }

    /**
     * private的getStrokeShell方法通过传递的参数计算对应的Stroke.<br>
     * 
     * @param pos
     *            四个边位置的信息.
     * @return 返回指定边框线的真实的线的信息的实例.
     */
    private StrokeShell getStrokeShell(Styles.Position pos) {
        int index = pos.getIndex();
        // The Position index selects the slot. The shell for that side is fetched from Styles
        // once, using the side's pen and line style, and then cached.
        StrokeShell ss = _aSS[index];
        if (ss == null) {
            ss = Styles.getStrokeShell(getBorderPenStyle(pos),
                    getBorderLineStyle(pos));
            _aSS[index] = ss;
        }
        return ss;
    }

    /**
     * 获得线条的信息.<br>
     * 本方法是和字体的实现方法是相同的.<br>
     * 意义是一样的.<br>
     * 
     * @param pos
     *            四个边位置的信息.
     * @return 返回指定边框线的真实的线的信息的实例.
     */
    public Stroke getStroke(Styles.Position pos) {
        // Returns the cached shell's Stroke, which is built from the pen style and the line width.
        return getStrokeShell(pos).getStroke();
    }

    /**
     * 获取基础的Stroke
     * 
     * @param pos
     *            Position
     * @return Stroke
     */
    public Stroke getBaseStroke(Styles.Position pos) {
        return getStrokeShell(pos).getBaseStroke();
    }

    /**
     * 获得本样式属性的副本.<br>
     * 
     * @return 返回自身对应的StyleAttributes的实例, 该实例内部值和本样式相同.
     */
    public StyleAttributes getNewAttribute() {
        // Builds a writable StyleAttributes by setting each attribute from this style, one setter
        // per attribute.
        StyleAttributes sa = Styles.getEmptySA();

        sa.setBorder(this.getBorder(Styles.Position.LEFT));
        sa.setBorder(this.getBorder(Styles.Position.RIGHT));
        sa.setBorder(this.getBorder(Styles.Position.BOTTOM));
        sa.setBorder(this.getBorder(Styles.Position.TOP));

        sa.setPadding(getPadding());
        sa.setWrapText(isWrapText());
        sa.setClip(isClip());
        sa.setUnderline(isUnderline());
        sa.setItalic(isItalic());
        sa.setBackground(getBackground());
        sa.setFontName(getFontName());
        sa.setBold(isBold());
        sa.setFontSize(getFontSize());
        sa.setWrapText(isWrapText());
        sa.setShrinkText(isShrinkText());

        sa.setWeight(getWeight());
        sa.setFontColor(getFontColor());
        sa.setHorizontalAlign(getHorizontalAlign());
        sa.setVerticalAlign(getVerticalAlign());
        sa.setIndentation(getIndentation());
        sa.setHided(isHided());
        sa.setWordspacing(getWordspacing());

        sa.setRotation(getRotation());

        return sa;
    }

    /**
     * 获得背景Paint.<br>
     * 背景色通过PatternStyle和PatternColor的配合实现背景色的控制.<br>
     * 本属性可以通过多种组合来实现背景色的选择和控制.<br>
     * 
     * @return 返回背景色对应的Paint的方法.
     */
    public Paint getFillPaint() {

        // Computed once; because Style is read-only, the cached Paint stays valid.
        if (_paint == null) {

            Pattern pattern = this.getPattern();

            if (pattern == Pattern.Solid) {

                // 如果是实心的Pattern.则设为Background,因为Background是一种颜色值.所以Paint就是颜色值.满足条件.
                _paint = this.getBackground();
            } else if (pattern == Pattern.None) {

                // 设置成透明色.
                _paint = Styles.getNullColor();
            } else {

                // 如果不是实心Pattern, 也不是透明Pattern, 只能是其他填充Pattern.则走自定义的填充的路子.
                Color clrPattern = this.getPatternColor();
                Color clrGround = this.getBackground();

                // In a patterned fill, a null background color is replaced by the look-and-feel
                // panel color so the pattern has a visible ground.
                if (Styles.isNullColor(clrGround)) {
                    clrGround = UIManager.getColor("Panel.background");
                }

                byte[] r = { (byte) clrGround.getRed(), (byte) clrPattern.getRed() };
                byte[] g = { (byte) clrGround
                        .getGreen(), (byte) clrPattern.getGreen() };
                byte[] b = { (byte) clrGround
                        .getBlue(), (byte) clrPattern.getBlue() };
                byte[] a = { (byte) clrGround
                        .getAlpha(), (byte) clrPattern.getAlpha() };
                // Two-entry palette at 1 bit per pixel: index 0 is the background and index 1 is
                // the pattern color, each with its own alpha.
                IndexColorModel cm = new IndexColorModel(1, 2, r, g, b, a);

                BufferedImage img = new BufferedImage(8, 8,
                        BufferedImage.TYPE_BYTE_BINARY, cm);
                // The pattern's bytes supply the 8 by 8 bitmap, one byte per row and one bit per
                // pixel. A set bit paints the pattern color and a clear bit paints the background.
                byte[] data = pattern.getPatternData();
                DataBuffer db = new DataBufferByte(data, data.length);
                WritableRaster ras = Raster.createPackedRaster(db, 8, 8,
                        1, null);
                img.setData(ras);

                Rectangle rc = new Rectangle(0, 0, 8, 8);
                // With an 8 by 8 anchor at the origin, the texture repeats every 8 pixels across
                // any filled area.
                _paint = new TexturePaint(img, rc);
            }
        }

        return _paint;
    }

    /**
     * 获得指定位置的边框信息.
     * 
     * @param pos
     *            边框位置
     * @return Border
     */
    public Border getBorder(Styles.Position pos) {
        // A new Border is created on each call; nothing is cached.
        return new Border(pos, this);
    }

    /**
     * KDFont的内部类，只可读。<br>
     * 注意：FontShell我们进行数据共享。 因此FontShell中没有提供Set操作的Methods. 因为对FontShell的Set操作会对数据产生重大影响。
     *   
     */
    static class KDFontShell {

        private String _name;

        private int _fontStyle;

        private int _size;

        private KDFont _font;

        // 从jar中加载的字体缓存
        private Font JARFont;

        /**
         * 构造方法.
         * 
         * @param name
         *            字体的Font.
         * @param fontStyle
         *            字体的样式. like Font.BOLD, Font.ITALIC
         * @param size
         *            字体大小.
         */
        public KDFontShell(String name, int fontStyle, int size) {
            _name = name;
            _fontStyle = fontStyle;
            _size = size;
        }

        /**
         * 构造字体Font的实例。
         */
        public KDFont getFont() {
            // Creates a new KDFont on every call; _font only holds the most recent one.
            _font = new KDFont(_name, _fontStyle, _size);
            return _font;
        }

        /**
         * 从jar中加载字体并缓存
         */
        public Font getJARFont() {
            // Loaded once and kept. If the loader returns null, the next call tries again.
            if (JARFont == null) {
                JARFont = KDFont.loadFontFromJAR(_name, _fontStyle, _size);
            }
            return JARFont;
        }

        public int hashCode() {
            // Hash and equality use the name, style bits and size, the same three values the fonts
            // are built from, so shells with the same inputs compare equal.
            return _name.hashCode() ^ _fontStyle ^ _size;
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof KDFontShell) {
                KDFontShell cmp = (KDFontShell) obj;
                return _fontStyle == cmp._fontStyle && _size == cmp._size
                        && _name.equals(cmp._name);
            }
            return false;
        }
    }

    /*
     * 该内部类仅可读，作为一个储蓄仓，存入边框列表每个边线信息的值.<br>
     * 该内部类是个独立的类，是共享数据的类。<br>as the key of HashMap.
     */
    static class StrokeShell {
        private PenStyle penStyle;

        private LineStyle lineStyle;

        private Stroke stroke;

        private Stroke baseStroke;

        /**
         * Constructs a StrokeShell instance.
         * 
         * @param ps
         *            PenStyle 画笔风格
         * @param ls
         *            LineStyle 线条风格
         */
        public StrokeShell(PenStyle ps, LineStyle ls) {
            penStyle = ps;
            lineStyle = ls;
        }

        /**
         * Returns the hash code for this StrokeShell instance.
         * 
         * @return PenStyle实例的哈希码 与LineStyle实例的哈希码的异或值
         */
        public int hashCode() {
            // Both parts must be non-null, because hashCode and equals dereference them.
            return penStyle.hashCode() ^ lineStyle.hashCode();
        }

        /**
         * The StrokeShell instance is used normally as key of HashMap, so here
         * deeply recursive comparing is needed.
         * 
         * @return the recursive comparing result of two StrokeShell
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof StrokeShell)) {
                return false;
            }
            StrokeShell ss = (StrokeShell) obj;
            return penStyle.equals(ss.penStyle)
                    && lineStyle.equals(ss.lineStyle);
        }

        /**
         * 返回自定义风格的Stroke实例.
         * 
         * @return Stroke实例，自定义线条风格
         */
        public Stroke getStroke() {
            if (stroke == null) {
                // The pen style turns the line width into the Stroke, which is built once on first
                // use.
                stroke = penStyle.getStroke(lineStyle.getWidth());
            }
            return stroke;
        }

        /**
         * 返回基础Stroke
         * 
         * @return 基础Stroke
         */
        public Stroke getBaseStroke() {
            if (baseStroke == null) {
                // The base stroke depends only on the pen style and is also built once.
                baseStroke = penStyle.getBaseStroke();
            }
            return baseStroke;
        }
    }

}
