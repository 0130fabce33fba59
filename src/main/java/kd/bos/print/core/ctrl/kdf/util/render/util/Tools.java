/*
 * Static helpers for print rendering: escaping and unescaping HTML special characters, measuring
 * single-line and wrapped text in a Style's font, splitting text into rows that fit a width, and
 * parsing "#rrggbb" colors. The measuring methods pass text to SureTextLine or TextLineBreaker,
 * both built from Style.getFont. They measure each row with Style.getKDFont and convert between
 * pixels and output units with the ratio 254/DPI. Arguments are not checked beyond the empty-text
 * guards.
 */
package kd.bos.print.core.ctrl.kdf.util.render.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.kdf.util.render.layout.SureTextLine;
import kd.bos.print.core.ctrl.kdf.util.render.layout.TextLineBreaker;
import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * 一些通用方法。<br>
 * 一些取得文本不同效果的渲染大小的方法以及取得颜色等方法。<br>
 * 在这里不判断参数的合法性，需要客户自行保证。<br>
 *
 */
public final class Tools {

    /**
     * Resolution the conversions assume: pixel values are multiplied by 254/DPI going out and by
     * DPI/254 coming in.
     */
    private static final int DPI = 96;

    /**
     * html字符串的编码(只编码&, " , <, >)<br>
     * 需要在HTML的页面中要显示特殊的字符如:<、>、&等,需要用代码替换:<div>这里的 &lt;代表&lt;</div>.
     * 
     * @param source
     *            要编码的源字符串.
     * @return 编码过的Html字符串.
     */
    static public String htmlCode(String source) {
        if (StringUtil.isEmptyString(source)) {
            return source;
        }
        // '&' is escaped first because doing it later would re-escape the '&' of the entities
        // added by the next lines; "a<b" would then end as "a&amp;lt;b" instead of "a&lt;b".
        source = source.replaceAll("&", "&amp;");// &(和号)
        source = source.replaceAll("<", "&lt;");// <(小于)
        source = source.replaceAll(">", "&gt;");// >(大于)
        source = source.replaceAll("\"", "&quot;");// "(双引号)

        return source;
    }

    /**
     * html字符串的解码( 只解码&, ", <, >, &euro; ).
     * 
     * @param source
     *            要解码的源字符串
     * @return 解码后的Html串
     */
    public static String htmlDecode(String source) {

        // source must not be null, because replaceAll on null throws NullPointerException. Only
        // the five listed entities are replaced; any other entity stays as written.
        source = source.replaceAll("&lt;", "<");
        source = source.replaceAll("&gt;", ">");
        source = source.replaceAll("&quot;", "\"");
        source = source.replaceAll("&euro;", "?");
        // The &amp; entity is decoded last, so "&amp;lt;" becomes the literal "&lt;" rather than
        // "<".
        source = source.replaceAll("&amp;", "&");

        return source;
    }

    /**
     * 获得单行文本信息在多边形固定大小的区域里,需要占用的矩形范围的最小宽度和高度.
     * 
     * @param source
     *            用于计算的文本.
     * @param style
     *            文本显示的风格.
     * @param frc
     *            当前的FontRenderContext
     * @return 没有自动换行情况下单行文本信息所占用的矩形范围的最小宽度和高度.
     */
    public static Dimension getTextAreaSize(String source, Style style,
            FontRenderContext frc) {
        // Null or empty text measures 0 by 0 without building a layout.
        if (source == null || source.length() == 0) {
            return new Dimension(0, 0);
        }
        SureTextLine stl = new SureTextLine(source, style.getFont(), frc);

        // 像素换算为1/100毫米
        double advance = stl.getAdvance();
        // Pixel sizes are scaled by 254/96 and truncated, so a 96-pixel advance becomes 254 and 10
        // pixels becomes 26.
        int stringWidth = (int) (advance * 254 / DPI);
        double height = stl.getHeight();
        int stringHeight = (int) (height * 254 / DPI);
        return new Dimension(stringWidth, stringHeight);
    }

    /**
     * 获得多行文本信息在多边形固定大小的区域里,需要占用的矩形范围的最小宽度和高度.
     * 
     * @param source
     *            用于计算的文本.
     * @param style
     *            文本显示的风格.
     * @param frc
     *            当前的FontRenderContext
     * @return 有自动换行情况下多行文本信息所占用的矩形范围的最小宽度和高度.
     */
    public static Dimension getBreakedTextAreaSize(String source, Style style,
            FontRenderContext frc) {
        if (source == null || source.length() == 0) {
            return new Dimension(0, 0);
        }
        // Rows follow the breaker's own rule with no width limit. The breaker uses Style.getFont,
        // which may be a font loaded from a JAR, while each row is measured with getKDFont.
        TextLineBreaker tlb = new TextLineBreaker(source, style.getFont(),
                frc);
        double mWidth = 0;
        double mHeight = 0;

        Font ft = style.getKDFont();
        // 逐行累加高度，取最大行宽
        while (tlb.hasNext()) {
            String line = tlb.nextRowString();
            Rectangle2D r2d = ft.getStringBounds(line, frc);
            double t = r2d.getWidth();
            if (t > mWidth) {
                mWidth = t;
            }
            t = r2d.getHeight();
            mHeight += t;
        }
        // Totals are converted only once, after summing, so truncation happens once rather than on
        // every row.
        int stringWidth = (int) (mWidth * 254 / DPI);
        int stringHeight = (int) (mHeight * 254 / DPI);

        return new Dimension(stringWidth, stringHeight);
    }

    /**
     * 根据指定的文本的宽度,获得此文本信息自动如何分割成多条.
     * 
     * @param widthLimit
     *            文本自动换行时指定的文本宽度.
     * @param source
     *            用于计算的文本.
     * @param style
     *            文本显示的风格
     * @param frc
     *            当前的FontRenderContext
     * @return String[] 每行的信息
     */
    public static String[] getBreakedTextLines(int widthLimit,
            String source, Style style, FontRenderContext frc) {
        if (source == null || source.length() == 0) {
            return new String[] {};
        }
        TextLineBreaker tlb = new TextLineBreaker(source, style.getFont(),
                frc);
        // The limit arrives in output units and is converted to pixels for the breaker, e.g. 254
        // becomes 96.0. Dividing by 254.0 keeps the result in floating point.
        double width = widthLimit * DPI / 254.0;
        ArrayList<String> al = new ArrayList<String>();
        while (tlb.hasNext()) {
            al.add(tlb.nextRowString(width));
        }
        // Each row returned by the breaker becomes one array element, in order; empty text gives
        // an empty array.
        return (String[]) al.toArray(new String[] {});
    }

    /**
     * 根据指定文本信息的宽度,获取文本信息所占的最小区域大小
     * 
     * @param widthLimit
     *            指定的宽度,单位1/100毫米
     * @param source
     *            要计算的文本信息
     * @param style
     *            文本信息的风格
     * @param frc
     *            当前的FontRenderContext
     * @return Dimension 经过指定宽度换行后的多行文本信息的最小区域(包括行数和行距)大小
     */
    public static Dimension getBreakedTextAreaSize(int widthLimit,
            String source, Style style, FontRenderContext frc) {
        if (source == null || source.length() == 0) {
            return new Dimension(0, 0);
        }
        TextLineBreaker tlb = new TextLineBreaker(source, style.getFont(),
                frc);
        // Converted the same way as in getBreakedTextLines, so the rows measured here are the rows
        // that method returns for the same limit.
        double width = widthLimit * DPI / 254.0;
        double mWidth = 0;
        double mHeight = 0;

        Font ft = style.getKDFont();
        while (tlb.hasNext()) {
            String line = tlb.nextRowString(width);

            Rectangle2D r2d = ft.getStringBounds(line, frc);
            double t = r2d.getWidth();
            if (t > mWidth) {
                mWidth = t;
            }
            t = r2d.getHeight();
            mHeight += t;
        }
        int stringWidth = (int) (mWidth * 254 / DPI);
        int stringHeight = (int) (mHeight * 254 / DPI);

        return new Dimension(stringWidth, stringHeight);
    }

    /**
     * 计算文本按指定宽度换行后的总高度
     * 
     * @param widthLimit
     *            指定的宽度
     * @param source
     *            文本信息
     * @param style
     *            文本风格
     * @param frc
     *            当前的FontRenderContext
     * @return float 换行后各行高度之和
     */
    public static float getBreakedTextAreaSize2(int widthLimit,
            String source, Style style, FontRenderContext frc) {
        if (source == null || source.length() == 0) {
            return 0;
        }
        TextLineBreaker tlb = new TextLineBreaker(source, style.getFont(),
                frc);
        // Unlike the other overloads, this one passes the limit to the breaker unconverted and
        // returns the summed row height in pixels, without the 254/96 scaling.
        double width = widthLimit;
        double mWidth = 0;
        double mHeight = 0;
        Font ft = style.getKDFont();
        while (tlb.hasNext()) {
            String line = tlb.nextRowString(width);
            Rectangle2D r2d = ft.getStringBounds(line, frc);
            double t = r2d.getWidth();
            if (t > mWidth) {
                mWidth = t;
            }
            t = r2d.getHeight();
            mHeight += t;
        }
        return (float) mHeight;
    }

    /**
     * 把十六进制颜色字符串解析为Color
     * 
     * @param strColor
     *            "#000000"之类的字符串.
     * @return Color Color颜色值.
     */
    public static Color parseColor(String strColor) {
        Color color = null;
        try {
            // Expects '#' followed by two hex digits each for red, green and blue at positions 1
            // to 6; characters after position 6 are ignored. E.g. "#00ff99" gives (0, 255, 153).
            String strR = strColor.substring(1, 3);
            String strG = strColor.substring(3, 5);
            String strB = strColor.substring(5, 7);
            int iR = Integer.parseInt(strR, 16);
            int iG = Integer.parseInt(strG, 16);
            int iB = Integer.parseInt(strB, 16);
            color = new Color(iR, iG, iB);
            return color;
        } catch (Exception err) {
            // Any failure, such as null, a string shorter than 7 characters or a pair that is not
            // a hex number, becomes an IllegalArgumentException with a localized message and the
            // original cause.
            throw new IllegalArgumentException(ResManager.loadKDString(
                    "输入的颜色表达式不合法，正确格式如：#00ff99", "Tools_0", "bos-print-core",
                    new Object[0]), err);
        }
    }

}
