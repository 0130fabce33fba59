/*
 * Turns a KDF Style into a flat string key and later rebuilds a POI CellStyle from that key.
 * getKey writes 21 fields joined by '&' in a fixed order. getXSSFStyle and getHSSFStyle split the
 * key on '&' and read the fields back by position, so the order in getKey and the indexes in both
 * builders must change together. getStyle picks the builder by workbook type. Colors travel as
 * 'r,g,b,a' strings through color2String and String2Color, and XSSF colors are cached in a static
 * map behind a synchronized method. getContainerKey builds a separate key from a written sheet
 * cell and the finished style of its BasicCell.
 */
package kd.bos.print.core.ctrl.print.xls.output;

import java.awt.Color;
import java.util.Map;
import java.util.WeakHashMap;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.print.xls.exobject.BasicCell;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.IndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 *
 * 在导出到excel前，先将KDF的样式信息转为一个styleKey，再根据styleKey生成excel的样式信息
 *
 */
public class StyleHelper {

    /**
     * 缓存已创建的XSSFColor，按颜色字符串复用
     */
    private static Map<String, XSSFColor> xssfColorMap = new WeakHashMap<String, XSSFColor>();

    /**
     * A single indexed color map is shared by every cached XSSFColor.
     */
    private static IndexedColorMap indexedColorMap = new DefaultIndexedColorMap();

    /**
     * This key stands for a missing Style; getKey returns the same text when given null.
     */
    public final static String NONESTYLEKEY = "cellstyleisnull!!!";

    /**
     * 生成key时使用的分隔符
     */
    static char absent = '&';
    /**
     * Separates the parts inside one field of the container key, while '&' separates the fields.
     */
    static char comma = ',';

    /**
     * Field indexes in the key: 0 font name, 1 size, 2 font color, 3 italic, 4 strike, 5
     * underline, 6 to 13 the left, right, top and bottom border code with its color, 14
     * background, 15 and 16 horizontal and vertical align values, 17 wrap, 18 rotation, 19 bold,
     * 20 shrink. Two styles that give the same key share one cached CellStyle.
     */
    public static String getKey(Style style) {
        StringBuilder sb = new StringBuilder();
        if (style == null) {
            return "cellstyleisnull!!!";
        }
        sb.append(style.getFontName());
        sb.append(absent).append(style.getFontSize());
        // Colors are written as 'r,g,b,a', so their commas never clash with the '&' field
        // separator.
        sb.append(absent).append(color2String(style.getFontColor()));
        sb.append(absent).append(style.isItalic() ? "i1" : "i0");
        sb.append(absent).append(style.isStrikeThrough() ? "s1" : "s0");
        sb.append(absent).append(style.isUnderline() ? "u1" : "u0");
        // The border code comes from StyleGuide.translateBorder; the builders later parse it as a
        // short for BorderStyle.valueOf, so it must be a number.
        sb.append(absent).append(StyleGuide.translateBorder(style, Styles.Position.LEFT)).append(absent)
                .append(color2String(style.getBorderColor(Styles.Position.LEFT)));
        sb.append(absent).append(StyleGuide.translateBorder(style, Styles.Position.RIGHT)).append(absent)
                .append(color2String(style.getBorderColor(Styles.Position.RIGHT)));
        sb.append(absent).append(StyleGuide.translateBorder(style, Styles.Position.TOP)).append(absent)
                .append(color2String(style.getBorderColor(Styles.Position.TOP)));
        sb.append(absent).append(StyleGuide.translateBorder(style, Styles.Position.BOTTOM)).append(absent)
                .append(color2String(style.getBorderColor(Styles.Position.BOTTOM)));
        sb.append(absent).append(color2String(style.getBackground()));
        sb.append(absent).append(style.getHorizontalAlign().getValue());
        sb.append(absent).append(style.getVerticalAlign().getValue());
        sb.append(absent).append(style.isWrapText() ? "w1" : "w0");
        sb.append(absent).append(style.getRotation());
        sb.append(absent).append(style.isBold() ? "b1" : "b0");
        sb.append(absent).append(style.isShrinkText() ? "st1" : "st0");
        return sb.toString();
    }

    /**
     * 根据单元格位置、类型、坐标和样式生成容器的key
     */
    public static String getContainerKey(Cell xlsCell, BasicCell basicCell, int firstRow, int firstCol, int r, int c) {
        // Example: column index 5 with r=3, firstRow=1, c=7 and firstCol=5 starts the key as
        // '5&2,2'. It then adds the type, the four grid coordinates, each border with its color,
        // the font index, the wrap flag, and the fill color with its pattern. Two cells share a
        // key only when all these values match.
        StringBuilder sb = new StringBuilder();
        sb.append(xlsCell.getColumnIndex());
        sb.append(absent).append(r - firstRow);
        sb.append(comma).append(c - firstCol);
        // The BasicCell must already have a style, or reading the border fields below fails.
        CellStyle cellStyle = basicCell.getStyle();
        sb.append(absent).append(basicCell.getType());
        sb.append(absent).append(basicCell.getX1());
        sb.append(comma).append(basicCell.getY1());
        sb.append(comma).append(basicCell.getX2());
        sb.append(comma).append(basicCell.getY2());
        sb.append(absent).append(cellStyle.getBorderLeft());
        sb.append(comma).append(cellStyle.getLeftBorderColor());
        sb.append(absent).append(cellStyle.getBorderRight());
        sb.append(comma).append(cellStyle.getRightBorderColor());
        sb.append(absent).append(cellStyle.getBorderTop());
        sb.append(comma).append(cellStyle.getTopBorderColor());
        sb.append(absent).append(cellStyle.getBorderBottom());
        sb.append(comma).append(cellStyle.getBottomBorderColor());
        sb.append(absent).append(cellStyle.getFontIndex());
        sb.append(absent).append(cellStyle.getWrapText());
        sb.append(absent).append(cellStyle.getFillForegroundColor());
        sb.append(comma).append(cellStyle.getFillPattern());
        return sb.toString();
    }

    /**
     * 根据styleKey得到对应的CellStyle
     *
     * @param key 样式key
     * @param wb Workbook
     * @return 样式 CellStyle
     *
     */
    public static CellStyle getStyle(String key, Workbook wb) {
        // Streaming and regular XSSF workbooks both go to the XSSF builder, which casts to
        // XSSFCellStyle. Any other workbook uses the builder that works with short color indexes.
        if (wb instanceof SXSSFWorkbook || wb instanceof XSSFWorkbook) {
            return getXSSFStyle(key, wb);
        } else {
            return getHSSFStyle(key, wb);
        }
    }

    /**
     * 直接创建一个poi的excel CellStyle
     *
     * @param key 样式key
     * @param wb Workbook对象
     * @return Style
     */
    private static CellStyle getXSSFStyle(String key, Workbook wb) {
        String[] styles = key.split("&");
        // Each call creates a new style and a new font in the workbook, which is why callers cache
        // the result by key.
        XSSFCellStyle cellStyle = (XSSFCellStyle) wb.createCellStyle();
        XSSFFont font = (XSSFFont) wb.createFont();
        // KDF中的font名称
        font.setFontName(styles[0]);
        if ("b1".equals(styles[19])) {
            font.setBold(true);
        }
        // KDF中的font大小需要-3为excel中的合理大小
        short fontSize = Short.parseShort(styles[1]);
        // Example: a KDF size of 12 gives a 9-point font.
        fontSize -= 3;
        font.setFontHeightInPoints((short) fontSize);
        // 得到poi中的颜色对象
        font.setColor(new XSSFColor(String2Color(styles[2]), new DefaultIndexedColorMap()));
        font.setItalic("i1".equals(styles[3]));
        if ("u1".equals(styles[5])) {
            font.setUnderline(Font.U_SINGLE);
        }
        font.setStrikeout("s1".equals(styles[4]));

        cellStyle.setBorderLeft(BorderStyle.valueOf(Short.parseShort(styles[6])));
        cellStyle.setLeftBorderColor(getXSSFColor(styles[7]));
        cellStyle.setBorderRight(BorderStyle.valueOf(Short.parseShort(styles[8])));
        cellStyle.setRightBorderColor(getXSSFColor(styles[9]));
        cellStyle.setBorderTop(BorderStyle.valueOf(Short.parseShort(styles[10])));
        cellStyle.setTopBorderColor(getXSSFColor(styles[11]));
        cellStyle.setBorderBottom(BorderStyle.valueOf(Short.parseShort(styles[12])));
        cellStyle.setBottomBorderColor(getXSSFColor(styles[13]));

        // Background alpha decides the fill. '255,255,255,0' has alpha 0, so no fill is set and
        // PaperHelper can treat a borderless container as empty. Any other alpha gives a solid
        // fill in that color.
        if (String2Color(styles[14]).getAlpha() != 0) {
            cellStyle.setFillForegroundColor(getXSSFColor(styles[14]));
            cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        } else {
            cellStyle.setFillPattern(FillPatternType.NO_FILL);
        }
        // 将KDF中的对齐转为poi中的对齐
        cellStyle.setAlignment(HorizontalAlignment.forInt(StyleGuide.translateAliment(Integer.parseInt(styles[15]))));
        cellStyle.setVerticalAlignment(
                VerticalAlignment.forInt(StyleGuide.translateVerticalAliment(Integer.parseInt(styles[16]))));
        cellStyle.setWrapText("w1".equals(styles[17]));
        short rotation = Short.parseShort(styles[18]);
        // The rotation is stored with its sign flipped, so 45 becomes -45. A rotation of zero
        // leaves the POI default unchanged.
        rotation = (short) (0 - rotation);
        if (Integer.parseInt(styles[18]) != 0) {
            cellStyle.setRotation(rotation);
        }
        cellStyle.setShrinkToFit("st1".equals(styles[20]));
        cellStyle.setFont(font);
        return cellStyle;
    }

    /**
     * 容许重复初始化同样的颜色对象，对系统增加一点点消耗
     */
    private static synchronized XSSFColor getXSSFColor(String colorStr) {
        // The method is synchronized because the static WeakHashMap is shared and is not
        // thread-safe. Since the keys are weak, an entry can vanish once its color string is no
        // longer referenced elsewhere, and the color is then rebuilt.
        XSSFColor xssfColor = xssfColorMap.get(colorStr);
        if (xssfColor != null) {
            return xssfColor;
        }
        Color color = String2Color(colorStr);
        xssfColor = new XSSFColor(color, indexedColorMap);
        xssfColorMap.put(colorStr, xssfColor);
        return xssfColor;
    }

    /**
     * 直接创建一个poi的excel CellStyle
     *
     * @param key 样式key
     * @param wb Workbook对象
     * @return Style
     */
    public static CellStyle getHSSFStyle(String key, Workbook wb) {
        // Uses the same field layout as getXSSFStyle, but colors pass through
        // StyleGuide.translateColor into the short color indexes that the generic Font and
        // CellStyle setters take.
        String[] styles = key.split("&");
        CellStyle cellStyle = wb.createCellStyle();
        Font font = wb.createFont();
        // KDF中的font名称
        font.setFontName(styles[0]);
        if ("b1".equals(styles[19])) {
            font.setBold(true);
        }
        // KDF中的font大小需要-3为excel中的合理大小
        short fontSize = Short.parseShort(styles[1]);
        fontSize -= 3;
        font.setFontHeightInPoints((short) fontSize);
        // 得到poi中的颜色对象
        font.setColor(StyleGuide.translateColor(String2Color(styles[2])));
        font.setItalic("i1".equals(styles[3]));
        if ("u1".equals(styles[5])) {
            font.setUnderline(Font.U_SINGLE);
        }
        font.setStrikeout("s1".equals(styles[4]));

        cellStyle.setBorderLeft(BorderStyle.valueOf(Short.parseShort(styles[6])));
        cellStyle.setLeftBorderColor(StyleGuide.translateColor(String2Color(styles[7])));
        cellStyle.setBorderRight(BorderStyle.valueOf(Short.parseShort(styles[8])));
        cellStyle.setRightBorderColor(StyleGuide.translateColor(String2Color(styles[9])));
        cellStyle.setBorderTop(BorderStyle.valueOf(Short.parseShort(styles[10])));
        cellStyle.setTopBorderColor(StyleGuide.translateColor(String2Color(styles[11])));
        cellStyle.setBorderBottom(BorderStyle.valueOf(Short.parseShort(styles[12])));
        cellStyle.setBottomBorderColor(StyleGuide.translateColor(String2Color(styles[13])));
        if (String2Color(styles[14]).getAlpha() != 0) {
            cellStyle.setFillForegroundColor(StyleGuide.translateColor(String2Color(styles[14])));
            cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        } else {
            cellStyle.setFillPattern(FillPatternType.NO_FILL);
        }
        // 将KDF中的对齐转为poi中的对齐
        cellStyle.setAlignment(HorizontalAlignment.forInt(StyleGuide.translateAliment(Integer.parseInt(styles[15]))));
        cellStyle.setVerticalAlignment(
                VerticalAlignment.forInt(StyleGuide.translateVerticalAliment(Integer.parseInt(styles[16]))));
        cellStyle.setWrapText("w1".equals(styles[17]));
        short rotation = Short.parseShort(styles[18]);
        rotation = (short) (0 - rotation);
        if (Integer.parseInt(styles[18]) != 0) {
            cellStyle.setRotation(rotation);
        }
        cellStyle.setShrinkToFit("st1".equals(styles[20]));
        cellStyle.setFont(font);
        return cellStyle;
    }

    private static String color2String(Color color) {
        // Example: opaque red becomes '255,0,0,255'.
        return color.getRed() + "," + color.getGreen() + "," + color.getBlue() + "," + color.getAlpha();
    }

    private static Color String2Color(String color) {
        // Expects the four comma-separated integers that color2String writes; fewer parts or
        // non-numeric text throw.
        String[] colors = color.split(",");
        return new Color(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2]),
                Integer.parseInt(colors[3]));
    }
}
