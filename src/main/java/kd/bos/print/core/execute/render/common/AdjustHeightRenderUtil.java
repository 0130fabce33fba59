/*
 * Measures and draws multi-line text for adjust-height cells. The adjustHeight and adjustCal
 * overloads build a LineWrapParam with the ChunkLine rule and pass it to AdjustWrapProcess, which
 * does the wrapping; adjustHeight then adds border and padding to the used height. draw paints
 * already-wrapped text, splitting it on newlines and placing each character separately so that
 * word spacing, flex offsets and underline apply per character.
 */
package kd.bos.print.core.execute.render.common;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.kdf.util.style.Rect;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.ctrl.swing.KDFont;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapRule;
import kd.bos.print.core.execute.render.common.linewrap.process.AdjustWrapProcess;

/**
 * 自适应高度渲染工具类
 * 
 */
public class AdjustHeightRenderUtil
{
    /**
     * 自适应高度的计算
     * 
     * @param text 要绘制的文本,格式化后,可能该文本已经超过最大高度的限制
     * @param style 绘制样式
     * @return AdjustHeightInfo
     */
    public static AdjustHeightInfo adjustHeight(String text, Style style, int minH, int maxH, int width)
    {
        // Only minW is set here, while adjustCal sets both minW and maxW to width.
        LineWrapParam param = new LineWrapParam.Builder(text, LineWrapRule.ChunkLine).style(style).minW(width).minH(minH).maxH(maxH).offsetY(0).build();
        return adjustHeight(param);
    }
    /**
     * 自适应高度的计算
     * 
     * @param param 换行参数，包含文本、样式及宽高限制
     * @return AdjustHeightInfo
     */
    public static AdjustHeightInfo adjustHeight(LineWrapParam param)
    {
        int width= param.getMinW();
        int minH = param.getMinH();
        Style style = param.getStyle();
        int maxH = param.getMaxH();
        int borderHeight = 0;
        int paddingHeight = 0; 
        if (style != null){
            // The top border width counts for both edges, so a 1-unit border removes 2 from minH
            // and maxH before wrapping and is added back afterwards.
            borderHeight = style.getBorderLineStyle(Styles.Position.TOP).getWidth() * 2;
            Rect padding = style.getPadding();
            paddingHeight = padding.getTop() + padding.getBottom();
        }
        minH = minH - borderHeight;
        maxH = maxH - borderHeight;
        AdjustHeightInfo result = adjustCal(param.minW(width).minH(minH).maxH(maxH).offsetY(0));
        // Padding is added only when the wrapped box has no spare room beyond it; e.g. minH 50
        // with border 1 becomes 48, and used 48, text 48, padding 6 give a difference of 0 ≤ 6, so
        // used becomes 48+6+2=56. Otherwise only the border is added back.
        if (result.getUsedHeight() - result.getTextHeight() <= paddingHeight) {
            //没有空行的时候才会考虑padding的间隔
            result.setUsedHeight(result.getUsedHeight() + paddingHeight + borderHeight);
        } else { 
            result.setUsedHeight(result.getUsedHeight() + borderHeight);
        }
        return result;
    }
    
    public static void draw(Graphics graphics, Rectangle rect, String text, Style style, float offsetY) {
        draw(graphics, rect, text, style, offsetY, null);
    }

    /**
     * 自适应高度的绘制 此处的rect高度应为最大高度，如果text高度超过，则会导致高度被截断
     * 
     * @param graphics
     *            要绘制的图形对象，可以为null， 为null时不绘制
     * @param rect
     *            绘制矩形框，决定了绘制区域与起始位置
     * @param text
     *            要绘制的文本
     * @param style
     *            绘制样式
     * @param offsetY
     *            y，方向的偏移量，用于控制数据的绘制位置
     */
    public static void draw(Graphics graphics, Rectangle rect, String text, Style style, float offsetY, float[] flexOffset)
    {
        // createFont may return null, and the style's own font is used in that case.
        Font font = createFont(style, style.getKDFont().getSize());
        if (font == null)
        {
            font = style.getFont();
        }
        FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
        // 行间距
        int lineSpacing = Util.pound2Pixel((int)style.getLinespacing());
        // 词间距
        Util.pound2Pixel((int)style.getWordspacing());
        Graphics g = null;
        if (graphics != null)
        {
            // The child graphics is translated by the left and top padding and clipped to the rect
            // width and to its height plus one ascent, so the first baseline still fits.
            g = graphics.create((int)style.getPadding().getLeft(), (int)style.getPadding().getTop(),
                rect.width , rect.height + fontMetrics.getAscent());
            g.setColor(style.getFontColor());
            g.setFont(font);
        }
        // 换行文本
        String[] arr = text.split("\n");
        // y is a baseline: the first line sits one ascent below the top plus the alignment offset,
        // and each later line moves down by line spacing plus AdjustWrapProcess's line height.
        int y = (int)(fontMetrics.getAscent() + offsetY);
        // 行绘制
        for (int i = 0; i < arr.length; i++)
        {
            float xOffset = 0f;
            // Each line's flex value is added before every character; lines beyond the array's
            // length get 0.
            if (flexOffset != null && i < flexOffset.length) {
                xOffset = flexOffset[i];
            }
            drawLineText(g, arr[i], y, style, rect.width, xOffset);
            y += lineSpacing;
            y += AdjustWrapProcess.getLineHeight(fontMetrics);
        }
    }

    private static void drawLineText(Graphics g, String drawText, int y, Style style, int width, float flexOffset)
    {
        if (g != null)
        {
            Font font = g.getFont();
            FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
            // 词间距
            int wordSpace = Util.pound2Pixel((int)style.getWordspacing());
            // The start x of 2 remains only for alignments other than LEFT, CENTER and RIGHT.
            float x = 2;
            int[] wordsSpace = {wordSpace, 0};
            int textWidth = 0;
            int charNumber = 0;
            // Zero-width characters count toward neither the width nor the spacing count.
            for (int i = 0; i < drawText.length(); i++)
            {
                int charWidth = fontMetrics.charWidth(drawText.charAt(i));
                // 0宽度字符计算宽度时跳过
                if (charWidth != 0)
                {
                    charNumber++;
                    textWidth += charWidth;
                }
            }
            // 开始位置调整
            Styles.HorizontalAlignment align = style.getHorizontalAlign();
            if (align == Styles.HorizontalAlignment.CENTER)
            {
                // Subtracts half the flex gaps the loop will add; e.g. width 100 and 5 characters
                // totalling 40, with word spacing 2 and flex 0, give (100-40-8)/2 = 26, using
                // integer division.
                x = ((width - textWidth - (charNumber - 1) * wordSpace) / 2) - flexOffset * drawText.length() / 2;
            }
            else if (align == Styles.HorizontalAlignment.RIGHT)
            {
                x = (float)(width - textWidth - (charNumber - 1) * wordSpace) - flexOffset * drawText.length();
            }
            // A negative start means the line is wider than the box, so it is pinned to the left
            // edge.
            if (align == Styles.HorizontalAlignment.LEFT || x < 0)
            {
                x = 0f;
            }
            for (int i = 0; i < drawText.length(); i++)
            {
                char nowChar = drawText.charAt(i);
                //判断下划线
                if (style.isUnderline()){
                    AttributedString attributedString = new AttributedString(String.valueOf(nowChar));
                    attributedString.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
                    // Each character is drawn by itself; underlined characters use a one-character
                    // AttributedString, and the advance plus word spacing is added afterwards.
                    x += flexOffset;
                    g.drawString(attributedString.getIterator(), (int) x, y );
                }else{
                    x += flexOffset;
                    g.drawString(String.valueOf(nowChar), (int)x, y);
                }
                if (fontMetrics.charWidth(nowChar) != 0)
                {
                    if (i <= wordsSpace[1] - 1)
                    {
                        x += 1.0f;
                    }
                    x += (fontMetrics.charWidth(nowChar) + wordsSpace[0]);
                }
            }
        }
    }

    /**
     * 根据行高、偏移量、实际绘制文本计算初步结果
     * 
     * @param text 要绘制的文本
     * @param style 样式
     * @param minH 最小高度
     * @param maxH 最大高度
     * @param width 最大宽度
     * @param offsetY Y方向的偏移，大于等于0
     * @return AdjustHeightInfo
     *     <pre>
     *      根据传递的参数计算初步的绘制结果
     *     </pre>
     */
    public static AdjustHeightInfo adjustCal(String text, Style style, int minH, int maxH, int width, int offsetY)
    {
        return adjustCal(new LineWrapParam.Builder(text, LineWrapRule.ChunkLine).style(style).minW(width).maxW(width).minH(minH).maxH(maxH).offsetY(offsetY).build());
    }
    
    /**
     * 根据行高、偏移量、实际绘制文本计算初步结果
     * 
     * @param param 换行参数，包含文本、样式、宽高限制及Y方向偏移
     * @return AdjustHeightInfo
     *     <pre>
     *      根据传递的参数计算初步的绘制结果
     *     </pre>
     */
    public static AdjustHeightInfo adjustCal(LineWrapParam param)
    {
        return new AdjustWrapProcess(param).process(param.isWordFlex());
    }

    private static Font createFont(Style style, int fontSize)
    {
        // 字体样式
        int boldAndItalic = 0;
        // 判断粗体、斜体
        // bold= 1
        boldAndItalic += style.isBold() ? 1 : 0;
        // Bold adds 1 and italic adds 2, matching java.awt.Font's BOLD and ITALIC values, so both
        // together give 3.
        boldAndItalic += style.isItalic() ? 2 : 0;
        return KDFont.loadFontFromJAR(style.getFontName(), boldAndItalic, fontSize);
    }

    private static AdjustHeightInfo createResult(int usedH, String oriText, String textToDraw, int cutPos,
        boolean isThrowAwayField)
    {
        
        // Any cutPos short of the text's length marks the text as truncated and keeps the rest as
        // remaining text; at full length the remainder is null.
        boolean isTextCutOff = cutPos != oriText.length() ? true : false;
        String textRemain;
        if (isTextCutOff)
        {
            textRemain = oriText.substring(cutPos);
        }
        else
        {
            textRemain = null;
        }
        
        // 去掉最后一行的换行符
        if (StringUtils.isNotBlank(textToDraw) && textToDraw.endsWith("\n"))
        {
            // Only the final newline is removed, so text ending in two newlines keeps one.
            textToDraw = textToDraw.substring(0, textToDraw.lastIndexOf("\n"));
        }
        AdjustHeightInfo result = new AdjustHeightInfo(usedH, textToDraw, textRemain);
        result.setTextHeight(usedH);
        result.setCutOff(isTextCutOff);
        result.setCutPosition(cutPos);
        result.setThrowAwayField(isThrowAwayField);
        return result;
    }

}
