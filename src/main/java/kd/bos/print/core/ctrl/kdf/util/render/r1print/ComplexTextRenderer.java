/*
 * Renders a text value inside a clip rectangle. When the style asks for both wrapping and
 * shrinking, it searches for the largest font size at which the whole text fits. draw gets a rough
 * size from thickAdjust, which scales the size using estimates of average character width and line
 * height. thinAdjust then lays the text out repeatedly with a measuring handler that shrinks or
 * grows the size held in a shared DrawingInfo. Finally drawing lays the text out once more with a
 * painting handler at the settled size and vertical offset. Both steps use one layout walk with
 * pluggable IThroughStringAtRect handlers, so measuring and painting break lines the same way;
 * other styles go to NoteTextRender.
 */
package kd.bos.print.core.ctrl.kdf.util.render.r1print;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.font.LineMetrics;
import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.kdf.util.render.NoteTextRender;
import kd.bos.print.core.ctrl.kdf.util.render.layout.StandardUnderline;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.swing.KDFont;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapRule;
import kd.bos.print.core.execute.render.common.linewrap.process.ShrinkWrapProcess;
import kd.bos.print.core.model.ui.view.StyleRender;

public class ComplexTextRenderer {
    private static final Log log = LogFactory.getLog(ComplexTextRenderer.class);

    /**
     * Renderer used for text that does not shrink; it stays null until first use when the
     * no-argument constructor was used.
     */
    private NoteTextRender _noteTextRender;

    public ComplexTextRenderer() {

    }

    public ComplexTextRenderer(NoteTextRender noteTextRender) {
        _noteTextRender = noteTextRender;
    }

    /**
     * Falls back to NoteTextRender.shareInstance() on first use and keeps that instance for later
     * calls.
     */
    private NoteTextRender getNoteTextRender() {
        if (_noteTextRender == null) {
            _noteTextRender = NoteTextRender.shareInstance();
        }
        return _noteTextRender;
    }

    /**
     * Shrink-to-fit layout applies only when the style enables both wrapping and shrinking; either
     * flag alone goes to the ordinary renderer.
     */
    private static boolean isShrinkWrap(Style style) {
        if (style.isWrapText() && style.isShrinkText()) {
            return true;
        }
        return false;
    }

    public void draw(Graphics g, Shape clip, Object object, Style style) {
        draw(g, clip, object, style, null);
    }

    /**
     * A null object or an empty text draws nothing, and so does a clip whose bounds have zero or
     * negative width or height.
     */
    public void draw(Graphics g, Shape clip, Object object, Style style, LineWrapParam param) {
        String text = object2String(object);
        if (StringUtil.isEmptyString(text) == true) {
            return;
        }

        if (isShrinkWrap(style)) {
            Rectangle rect = clip.getBounds();
            if (rect.width <= 0 || rect.height <= 0) {
                return;
            }

            // The clip height is kept so that thinAdjust aligns vertically against the full box.
            int oriHeight = rect.height;
            boolean wordFlex = false;
            if (param != null) {
                // Under the no-wrap rule the layout width is the content width derived from the
                // parameter's minimum width, not the clip width.
                if (param.getRule() == LineWrapRule.NoWrap) {
                    rect.width = StyleRender.getContentBounds(param.getMinW(), 0, style).width;
                }

                wordFlex = param.isWordFlex();
            }

            // Order matters: thickAdjust gives a starting size, thinAdjust refines that size
            // inside the same DrawingInfo and returns the vertical offset, and drawing then uses
            // both.
            DrawingInfo info = thickAdjust((Graphics2D) g, text, rect.width, rect.height, style);
            LineWrapRule rule = param == null ? null : param.getRule();
            int yOffset = thinAdjust((Graphics2D) g, rect, info, style, rule, oriHeight, wordFlex);
            drawing((Graphics2D) g, rect, info, style, yOffset, rule, wordFlex);
        }
        else {
            // 普通折行就用之前的折行方法
            if (param == null) {
                // Without a parameter the raw object goes to the ordinary renderer; with one, the
                // parameter is passed in place of the object.
                getNoteTextRender().draw(g, clip, object, style);
            }
            else {
                getNoteTextRender().draw(g, clip, param, style);
            }
        }
    }

    private String object2String(Object object) {
        if (object == null) {
            return null;
        }
        return object.toString();
    }

    /**
     * 估计平均字符宽度
     *
     * @param text 要计算宽度的字符，可以是一个完整的字符串
     * @return 平均宽度
     */
    private static float estimateAvgCharWidth(String text, Font font, float wordSpacing) {
        // The mean advance is the string's total pixel width divided by its length, plus word
        // spacing; 120 px over 10 characters with spacing 2 gives 14. The text must not be empty.
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);

        float width = fm.stringWidth(text);
        return (width / text.length()) + wordSpacing;
    }

    /**
     * 行高度
     *
     * @param text 计算行高时使用的文本
     * @param font 字体
     *
     * @return 行高
     */
    private static float calculateLineHeight(String text, Font font, float lineSpacing, Graphics2D g2d) {
        // Only the first character's line metrics are read, so the result is the font's line
        // height plus lineSpacing, whatever the text's length; the text needs at least one
        // character.
        LineMetrics lm = font.getLineMetrics(text, 0, 1, g2d.getFontRenderContext());
        return lm.getHeight() + lineSpacing;
    }

    /**
     * 创建字体
     *
     * @param style 样式
     * @param fontSize 字号
     *
     * @return KDFont 字体
     */
    private static Font createFont(Style style, int fontSize) {
        // The style bits are summed; Font.BOLD and Font.ITALIC are distinct bits, so a bold italic
        // style gives both flags.
        int boldAndItalic = 0;
        boldAndItalic = boldAndItalic + (style.isBold() ? Font.BOLD : 0);
        boldAndItalic = boldAndItalic + (style.isItalic() ? Font.ITALIC : 0);
        return KDFont.loadFontFromJAR(style.getFontName(), boldAndItalic, fontSize);
    }

    /**
     * 取得样式原始字号
     *
     * @param style 样式
     *
     * @return 字号像素值
     */
    private static int getOriSize(Style style) {
        // The style's own size is where shrinking starts and the ceiling that growing in
        // CalculateExtend never passes.
        return style.getKDFont().getSize();
    }

    /**
     * 大刀阔斧调整字号
     *
     * 为了能在不断调整字号的条件下在矩形内完全填充一段文本，通过水平方向和竖直方向来不断评估字号可用范围
     *
     * @param text 文本
     * @param width 宽度
     * @param height 高度
     * @param style 样式
     *
     * @return DrawingInfo 画图信息
     */
    public DrawingInfo thickAdjust(Graphics2D g2d, String text, int width, int height, Style style) {
        float wordSpacing = style.getWordspacing();
        float lineSpacing = style.getLinespacing();

        // Each pass either returns the current size or scales it down, and the loop ends when the
        // size is no longer positive.
        for (int fontSize = getOriSize(style); fontSize > 0;) {
            Font font = createFont(style, fontSize);
            float avgCharWidth = estimateAvgCharWidth(text, font, wordSpacing);

            // The box is narrower than one average character, so the size is scaled by width over
            // average; width 30 and average 40 at size 20 give 15, and the loop re-measures.
            if (width < avgCharWidth) {
                float rate = width / avgCharWidth;
                fontSize = (int) (fontSize * rate);
                log.debug("宽度太小，快速调整字号为：" + fontSize);
                continue;
            }

            float lineHeight = calculateLineHeight(text, font, lineSpacing, g2d);
            // The same quick scaling applies when a single line is taller than the box.
            if (height < lineHeight) {
                float rate = height / lineHeight;
                fontSize = (int) (fontSize * rate);
                log.debug("高度太小，快速调整字号为：" + fontSize);
                continue;
            }

            // Estimated capacity is characters per line times the fractional number of lines;
            // enough capacity accepts this size with its measured line height.
            float lineCount = height / lineHeight;
            int acceptedCharCount = (int) ((width / avgCharWidth) * lineCount);
            if (acceptedCharCount >= text.length()) {
                return DrawingInfo.create(text, fontSize, lineHeight, wordSpacing, lineSpacing);
            }

            // Capacity falls roughly with the square of the size, so the size is scaled by the
            // square root of the fill ratio: 25 of 100 characters fitting at size 20 gives 20 *
            // 0.5 = 10.
            fontSize = (int) (fontSize * Math.sqrt((float) acceptedCharCount / text.length()));
            log.debug("快速调整字号为：" + fontSize);
        }

        // Reached only after the size drops to zero; a zero size with zero metrics is returned as
        // it is.
        return DrawingInfo.create(text, 0, 0f, 0f, 0f);
    }

    /**
     * 细微调整 字号通过多次展开绘制过程，逐步调整到最合适状态，最后确定字体大小和y的补偿偏移
     *
     * @param g2d 画布
     * @param rect 待绘制矩形
     * @param info 画图信息，可通过DrawingInfo#getFontSize()获取合适字号
     * @param style 样式
     *
     * @return 竖直方向的偏移量，±y表示上下偏移
     */
    public int thinAdjust(Graphics2D g2d, Rectangle rect, DrawingInfo info, Style style) {
        // Refines with no wrap rule and no word flex, and aligns against the rectangle's own
        // height.
        return thinAdjust(g2d, rect, info, style, null, rect.height, false);
    }

    public int thinAdjust(Graphics2D g2d, Rectangle rect, DrawingInfo info, Style style, LineWrapRule haulRule,
        int oriHeight, boolean wordFlex) {
        String text = info.getText();
        // One calculator serves every pass, so its cached fitting and overflowing sizes persist.
        // It may change info's font size and asks for another pass through onceMore.
        CalculateExtend ce = new CalculateExtend(g2d);
        for (int testTimes = 0, toTry = 1; toTry == 1;) {
            log.debug("试探第" + (++testTimes) + "次，字号：" + info.getFontSize());
            Font font = createFont(style, info.getFontSize());
            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
            LineMetrics lm = font.getLineMetrics(text, g2d.getFontRenderContext());

            // Cleared before each pass so that only this pass decides whether to loop again.
            ce.setOnceMore(false);
            // This must be the same walk that drawing later runs, otherwise the measured fit would
            // not match what is painted.
            if (haulRule == null) {
                throughStringAtRect(text, info, style, rect.width, rect.height, fm, lm, ce);
            }
            else {
                throughStringAtRect(text, info, style, rect.width, rect.height, fm, lm, ce, font, haulRule,
                    wordFlex);
            }
            toTry = ce.isOnceMore() ? 1 : 0;
        }

        // The offset uses the height recorded for the largest fitting size. An original height of
        // 100 with 40 used gives 29 for middle and 58 for bottom; any alignment other than top or
        // middle is handled like bottom.
        int offsetY;
        if (style.getVerticalAlign() == Styles.VerticalAlignment.TOP) {
            offsetY = 0;
        }
        else if (style.getVerticalAlign() == Styles.VerticalAlignment.MIDDLE) {
            offsetY = ((oriHeight - ce.getUsedHeight()) / 2) - 1;
        }
        else {
            offsetY = oriHeight - ce.getUsedHeight() - 2;
        }

        return offsetY;
    }

    private void drawing(Graphics2D g2d, Rectangle rect, DrawingInfo info, Style style, int yOffset,
        LineWrapRule haulRule, boolean wordFlex) {
        String text = info.getText();
        // Painting happens in a child context moved to the rectangle and down by yOffset. Its
        // height is what remains below the offset, or yOffset itself when the offset is not
        // smaller than the rectangle height.
        Graphics2D newGraphics = (Graphics2D) g2d.create(rect.x, rect.y + yOffset, rect.width,
            rect.height > yOffset ? rect.height - yOffset : yOffset);
        // The context's font is used by drawString, while the toolkit FontMetrics give the
        // per-character widths that place each glyph.
        newGraphics.setFont(createFont(style, info.getFontSize()));
        newGraphics.setColor(style.getFontColor());
        DrawingExtend ext = new DrawingExtend(newGraphics);

        Font font = createFont(style, info.getFontSize());
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
        // Metrics are taken from the first character only, as in calculateLineHeight.
        LineMetrics lm = font.getLineMetrics(text, 0, 1, g2d.getFontRenderContext());
        try {
            if (haulRule == null) {
                throughStringAtRect(text, info, style, rect.width, rect.height, fm, lm, ext);
            }
            else {
                throughStringAtRect(text, info, style, rect.width, rect.height, fm, lm, ext, font, haulRule,
                    wordFlex);
            }
        }
        catch (Exception e) {
            // Any failure while painting is logged and not rethrown.
            log.error("在ComplexTextRender中绘制字符" + text + "   " + e);
        }
    }

    /**
     * Walk used with a wrap rule. ShrinkWrapProcess runs at a fixed width, with minimum and
     * maximum both set to the box width, and supplies the text to lay out plus optional extra
     * spacing for each line. Characters are then placed one at a time, wrapping at a newline or
     * when the next one would pass the width. ext is told about each character, an overflow, or
     * the end.
     */
    private static void throughStringAtRect(String text, DrawingInfo info, Style style, int width, int height,

        FontMetrics fontMetrics, LineMetrics lineMetrics, IThroughStringAtRect ext, Font font, LineWrapRule haulRule,
        boolean wordFlex) {

        ShrinkWrapProcess shrinkWrapProcess = new ShrinkWrapProcess(new LineWrapParam.Builder(text, haulRule)
            .font(font).minW(width).maxW(width).build());
        ShrinkWrapProcess.ShrinkWrapInfo shrinkWrapInfo = shrinkWrapProcess.process(wordFlex);
        text = shrinkWrapInfo.getText();

        // j counts the lines started so far and indexes flexOffsets; the first line uses
        // flexOffsets[0].
        int j = 0;
        float[] flexOffsets = shrinkWrapInfo.getFlexOffset();
        // The first baseline sits one ascent below the top.
        float y = lineMetrics.getAscent();
        float flexOffset = 0.0f;
        if ((flexOffsets != null) && (flexOffsets.length > 0)) {
            flexOffset += flexOffsets[0];
        }

        float offsetX = calculateOffsetX(text, 0, info, fontMetrics, width, style.getHorizontalAlign(), flexOffset);
        float x = 0.0f;
        float sumWidth = 0.0f;
        for (int i = 0, c = text.length(); i < c; i++) {
            char aChar = text.charAt(i);
            // nextRowStart is where the next line's alignment is measured from; after a newline it
            // skips the newline itself.
            int nextRowStart = i;
            int charWidth = fontMetrics.charWidth(aChar);

            float tempX;
            if (aChar == '\n') {
                tempX = x + charWidth;
                ++nextRowStart;
            }
            else {
                tempX = x + charWidth;
            }

            // sumWidth is never reset between lines, so it totals every character walked so far;
            // under the no-wrap rule, a line break with this total above the width counts as
            // overflow.
            sumWidth += charWidth;
            if ((tempX > width) || (aChar == '\n')) {
                boolean noWrapScale = (sumWidth > width) && (haulRule == LineWrapRule.NoWrap);
                ++j;

                // Lines beyond the end of the flex array get no alignment correction, while the
                // spacing used to advance x keeps the last value that was available.
                float tempFlex = 0.0f;
                if ((flexOffsets != null) && (j < flexOffsets.length)) {
                    tempFlex = flexOffsets[j];
                    flexOffset = tempFlex;
                }

                offsetX = calculateOffsetX(text, nextRowStart, info, fontMetrics, width, style.getHorizontalAlign(),
                    tempFlex);
                // The wrapping character starts the new line at x 0, and its width is placed in
                // tempX so that a single character wider than the box is caught.
                x = 0.0f;
                tempX = charWidth;
                y += info.getLineHeight();
                // Overflow occurs when the new line's descent would pass the bottom, when the lone
                // character is too wide, or when the no-wrap total is exceeded. ext gets the index
                // reached, and the walk returns without calling dealThroughEnd.
                if (((y + lineMetrics.getDescent()) > height) || (tempX > width) || noWrapScale) {
                    ext.dealOutSideRect(text, info, style, height, i);
                    return;
                }
            }

            // The handler decides whether a character is painted or only counted; underlines are
            // drawn per character, and only while painting.
            ext.dealAChar(x + offsetX, y, aChar, charWidth);
            if ((ext instanceof DrawingExtend) && style.isUnderline()) {
                float ulOffset = lineMetrics.getUnderlineOffset();
                float ulThickness = lineMetrics.getUnderlineThickness();
                StandardUnderline.DefaultUnderline.drawUnderline(ext.getGraphics2D(),

                    ulThickness, x + offsetX, x + offsetX + charWidth, y + ulOffset);

            }

            // Only characters with width move the pen, by their width plus word spacing plus the
            // current line's flex offset.
            if (charWidth > 0) {
                x = tempX + info.getWordSpacing() + flexOffset;
            }
        }

        // yEnd is the last baseline; the measuring handler adds the descent to it to get the used
        // height.
        ext.dealThroughEnd(text, info, style, height, y, lineMetrics);
    }

    /**
     * Walk used without a wrap rule. A first pass finds where Latin words that cross the right
     * edge should move whole to the next line. A second pass places characters, wrapping at those
     * points, at newlines, or where a character would pass the width.
     */
    private static void throughStringAtRect(String text, DrawingInfo info, Style style, int width, int height,
        FontMetrics fontMetrics, LineMetrics lineMetrics, IThroughStringAtRect ext) {
        // 计算x向补偿偏移
        int offsetX = calculateOffsetX(text, 0, info, fontMetrics, width, style.getHorizontalAlign());

        float x = 0, y = lineMetrics.getAscent();
        // sb gathers every character from the start and is never cleared, so an index into it is
        // also an index into text.
        StringBuilder sb = new StringBuilder();
        int sumChar = 0;
        Map<Integer, Integer> map = new HashMap<>();
        // The last character is skipped so that the ii + 1 look-ahead is always valid.
        for (int ii = 0; ii < text.length() - 1; ii++) {
            char aChar = text.charAt(ii);
            sb.append(aChar);
            sumChar += fontMetrics.charWidth(aChar);
            int p = 0;
            if (sumChar > width) {
                // 当前字符与下一字符都是字母时，尝试按单词换行
                if (String.valueOf(text.charAt(ii)).matches("[a-zA-Z]")
                    && String.valueOf(text.charAt(ii + 1)).matches("[a-zA-Z]")) {
                    // p为最后一个空格所在索引
                    p = sb.toString().lastIndexOf(" ");
                    // If any CJK ideograph (U+4E00 to U+9FA5) lies between the last space and the
                    // current character, the break point p becomes the current index instead.
                    if (p != -1) {
                        for (int jjj = 0; jjj < sb.toString().substring(p).length(); jjj++) {
                            if (String.valueOf(sb.toString().substring(p).charAt(jjj)).matches("[\\u4e00-\\u9fa5]")) {
                                p = ii;
                                break;
                            }
                        }
                        // offset is the width from p through the current character, which is the
                        // part that moves down; it becomes the running width of the new line.
                        int offset = 0;
                        for (int iii = 0; iii < sb.toString().substring(p).length(); iii++) {
                            offset += fontMetrics.charWidth(sb.toString().substring(p).charAt(iii));
                        }

                        // 单词前是空白字符时，记录换行位置，使单词移到下一行
                        if (Character.isWhitespace(text.charAt(p)) == true) {
                            // The recorded blank becomes a forced break in the second pass; when p
                            // was moved onto a non-blank character, nothing is recorded.
                            map.put(p, sumChar);
                            sumChar = offset;
                        }

                    }
                    else {
                        // No earlier space exists, so no break is recorded and the running width
                        // restarts at the fixed value 12.
                        sumChar = 12;
                    }

                }
                else {
                    // The overflow is not inside a Latin word, so again no break is recorded and
                    // the running width restarts at 12.
                    sumChar = 12;
                }
            }
        }

        // Second pass: positions and reports each character, using the word-break blanks collected
        // in map.
        for (int i = 0, c = text.length(); i < c; i++) {
            char aChar = text.charAt(i);
            float tempX = 0;
            int nextRowStart = i;
            int charWidth = fontMetrics.charWidth(aChar);

            // 宽度为0的字符：\n强制换行，其余不占位
            if (charWidth == 0) {
                // Zero-width characters never move the pen; a newline forces a wrap by pretending
                // to pass the width.
                if (aChar == '\n') {
                    tempX = width + 1;
                }
                else {
                    tempX = x;
                }
                ++nextRowStart;
            }
            else if (map.get(i) != null) {
                // 在记录的单词位置处换行
                tempX = width + 1;
                // The recorded blank forces a wrap and is given zero width, so it is neither drawn
                // nor followed by spacing.
                ++nextRowStart;
                charWidth = 0;
            }
            else {
                tempX = x + charWidth;
            }

            // 回车换行以及超出行宽换行
            if (tempX > width) {
                // On a new line, alignment is re-measured from the character after the newline or
                // blank, x returns to 0 and the baseline moves down one line height.
                offsetX = calculateOffsetX(text, nextRowStart, info, fontMetrics, width, style.getHorizontalAlign());
                x = 0;
                tempX = charWidth;
                y += info.getLineHeight();
                // This is the same overflow test as the rule-based walk, minus the cumulative
                // no-wrap check; ext gets the index reached and dealThroughEnd is skipped.
                if (((y + lineMetrics.getDescent()) > height) || (tempX > width)) {
                    ext.dealOutSideRect(text, info, style, height, i);
                    return;
                }
            }
            ext.dealAChar(x + offsetX, y, aChar, charWidth);
            if ((ext instanceof DrawingExtend) && style.isUnderline()) {
                // 处理下划线
                float ulOffset = lineMetrics.getUnderlineOffset();
                float ulThickness = lineMetrics.getUnderlineThickness();
                StandardUnderline.DefaultUnderline.drawUnderline(ext.getGraphics2D(),

                    ulThickness, x + offsetX, x + offsetX + charWidth, y + ulOffset);

            }
            if (charWidth > 0) {
                // The pen advances by the character width plus word spacing only.
                x = tempX + info.getWordSpacing();
            }
        }
        ext.dealThroughEnd(text, info, style, height, y, lineMetrics);
    }

    private static int calculateOffsetX(String text, int startIdx, DrawingInfo info, FontMetrics fontMetrics,
        int width, Styles.HorizontalAlignment horizontalAlignment) {
        // Integer form with no flex correction; the float offset is truncated.
        return (int) calculateOffsetX(text, startIdx, info, fontMetrics, width, horizontalAlignment, 0);
    }

    private static float calculateOffsetX(String text, int startIdx, DrawingInfo info, FontMetrics fontMetrics,
        int width, Styles.HorizontalAlignment horizontalAlignment, float flexOffset) {
        if (horizontalAlignment == Styles.HorizontalAlignment.LEFT) {
            return 0;
        }

        // 首先计算出本行所容纳字符数
        float lineWidth = 0;
        // Measures how much of the line from startIdx fits: word spacing goes between visible
        // characters but not before the first, and measuring stops at a newline or when the next
        // character would exceed the width.
        int lineCharIndex = startIdx;
        for (int i = startIdx, c = text.length(); i < c; ++i) {
            char aChar = text.charAt(i);
            int charWidth = fontMetrics.charWidth(aChar);
            float addWidth = 0;
            if ((lineWidth > 0) && (charWidth > 0)) {
                addWidth = info.getWordSpacing();
            }
            addWidth += charWidth;
            if (((lineWidth + addWidth) > width) || (aChar == '\n')) {
                break;
            }

            lineWidth += addWidth;
            ++lineCharIndex;
        }

        // Centre alignment splits the free space, and anything else is treated as right. The flex
        // spacing between the line's n characters is not in lineWidth, so (n - 1) times flex is
        // subtracted, halved when centring. Width 100 with three 10 px characters and spacing 2
        // gives lineWidth 34: centre 33, or 29 with flex 4; right 66, or 58 with flex 4.
        float offsetX;
        if (horizontalAlignment == Styles.HorizontalAlignment.CENTER) {
            offsetX = ((width - lineWidth) / 2) - ((lineCharIndex - startIdx - 1) * flexOffset / 2);
        }
        else {
            offsetX = (width - lineWidth) - ((lineCharIndex - startIdx - 1) * flexOffset);
        }

        return offsetX;
    }

    /**
     * Painting handler: draws each visible character with drawString at the given baseline. It
     * does nothing on overflow or at the end, so painting simply stops at the first overflow.
     */
    static class DrawingExtend implements IThroughStringAtRect {
        private Graphics2D g2d;

        public DrawingExtend(Graphics2D g) {
            g2d = g;
        }

        @Override
        public Graphics2D getGraphics2D() {
            return g2d;
        }

        @Override
        public void dealOutSideRect(String text, DrawingInfo info, Style style, int height,
            int throughingTextIdx) {}

        @Override
        public void dealAChar(float x, float y, char aChar, int charWidth) {
            if (charWidth > 0) {
                g2d.drawString(String.valueOf(aChar), x, y);
            }
        }

        @Override
        public void dealThroughEnd(String text, DrawingInfo info, Style style, int height,
            float yEnd, LineMetrics lm) {}

    }

    /**
     * Measuring handler that drives the size search across thinAdjust passes. A retried size
     * always lies strictly between the largest size known to fit and the smallest known to
     * overflow, and testing it moves one of those bounds, so the window narrows on every pass.
     */
    static class CalculateExtend implements IThroughStringAtRect {
        /**
         * Set when this handler has changed the size in info and wants another layout pass.
         */
        private boolean onceMore;
        private Graphics2D g2d;

        /**
         * Largest size whose walk reached the end without overflow, or -1 before any size has fit.
         */
        private int cacheFitSize = -1;
        /**
         * Smallest size seen to overflow; Integer.MAX_VALUE until one does.
         */
        private int cacheMinTooBigSize = Integer.MAX_VALUE;
        /**
         * Bottom of the text at cacheFitSize (last baseline plus descent, plus one), used for
         * vertical alignment; 0 until a size fits.
         */
        private int cacheFitYEnd = 0;

        public CalculateExtend(Graphics2D g) {
            g2d = g;
        }

        @Override
        public Graphics2D getGraphics2D() {
            return g2d;
        }

        public void setOnceMore(boolean is) {
            onceMore = is;
        }

        public boolean isOnceMore() {
            return onceMore;
        }

        public int getUsedHeight() {
            return cacheFitYEnd;
        }

        @Override
        public void dealAChar(float x, float y, char aChar, int charWidth) {}

        @Override
        public void dealOutSideRect(String text, DrawingInfo info, Style style, int height,

            int throughingTextIdx) {
            // Records the overflowing size, then guesses a smaller one from how far the walk got:
            // size 20 overflowing at index 25 of 100 characters gives 20 * sqrt(0.25) = 10.
            if (info.getFontSize() < cacheMinTooBigSize) {
                cacheMinTooBigSize = info.getFontSize();
            }

            // 调整字号
            int newSize = (int) (info.getFontSize() * Math.sqrt(throughingTextIdx / (float) text.length()));
            // info is updated before the decision. When no retry is wanted it is set back to the
            // cached fitting size, if one exists, so the final pass leaves that size in info.
            info.updateFontSize(newSize, style, height, g2d);
            if ((newSize > cacheFitSize) && (newSize < cacheMinTooBigSize)) {
                onceMore = true;
                log.debug("空间不够，小小小到" + newSize);
            }
            else {
                log.debug("空间不够，但没必要再小到" + newSize + "，就用" + cacheFitSize);
                if (cacheFitSize >= 0) {
                    info.updateFontSize(cacheFitSize, style, height, g2d);
                }
            }
        }

        @Override
        public void dealThroughEnd(String text, DrawingInfo info, Style style, int height,

            float yEnd, LineMetrics lm) {
            // The walk finished: the bottom is the last baseline plus descent, and a new largest
            // fitting size is cached with that bottom, truncated, plus one.
            float y = yEnd + lm.getDescent();
            if (info.getFontSize() > cacheFitSize) {
                log.debug("缓存合适字号及绘制状态: " + cacheFitSize + " => " + info.getFontSize());
                cacheFitSize = info.getFontSize();
                cacheFitYEnd = (int) y + 1;
            }

            // Growing is tried only for a non-zero size below the original. If the text fills
            // under 90% of the height, the size is scaled by the square root of the inverse fill
            // and rounded, so size 10 filling 25% gives 20. A retry is requested only when the
            // guess exceeds the cached fit, stays within the original size and is below the
            // smallest overflowing size.
            if ((info.getFontSize() > 0) && (info.getFontSize() < getOriSize(style))) {
                // 计算空间占用率
                float spaceUsedRate = y / height;

                log.debug("空间占用率：" + spaceUsedRate);
                if (spaceUsedRate < 0.9) {
                    // 调整字号
                    int newSize = (int) ((info.getFontSize() * Math.sqrt(1f / spaceUsedRate)) + 0.5);
                    if (newSize <= cacheFitSize) {
                        /*
                         * 若不大于已缓存合适字号则无需尝试
                         */
                        log.debug("没必要再大到" + newSize + "，就用" + cacheFitSize);
                    }
                    else if (newSize <= getOriSize(style)) {
                        if (newSize >= cacheMinTooBigSize) {
                            /*
                             * 若不小于已知溢出的最小字号也无需尝试
                             */
                            log.debug("已知最小的太大字号" + cacheMinTooBigSize + "。没必要再大到" + newSize + "，就用"
                                + cacheFitSize);
                        }
                        else {
                            info.updateFontSize(newSize, style, height, g2d);
                            onceMore = true;
                            log.debug("大大大到" + newSize);
                        }
                    }
                    else {
                        log.debug("新字号" + newSize + "不能大于原始字号" + getOriSize(style));
                    }
                }
            }
        }
    }

    /**
     * Handler interface for the layout walk: it receives each placed character, or an overflow
     * with the index reached after which the walk stops, or the end of text with the last
     * baseline. getGraphics2D supplies the context underlines are drawn on.
     */
    static interface IThroughStringAtRect {
        void dealAChar(float x, float y, char aChar, int charWidth);

        /**
         * 处理越界事件，因为如果越界需要返回新的字号，需要代入计算上处理，所以用户需要额外处理越界行为
         *
         * @param throughingTextIdx 已经走过的文本最终位置
         */
        void dealOutSideRect(String text, DrawingInfo info, Style style, int rectHeight,
            int throughingTextIdx);

        void dealThroughEnd(String text, DrawingInfo info, Style style, int rectHeight,
            float yEnd, LineMetrics lineMetrics);

        Graphics2D getGraphics2D();
    }

    /**
     * 画图信息<br>
     * 这里面就可以包含所有成员变量，只将对应的getter暴露给外部
     */
    static public class DrawingInfo {
        /**
         * Layout state shared by thickAdjust, thinAdjust and the handlers: the text stays fixed,
         * while font size and line height change together through updateFontSize.
         */
        private String text;

        private int fontSize;

        /**
         * Baseline step between lines: the font's line height at fontSize plus lineSpacing.
         */
        private float lineHeight;

        private float wordSpacing;

        private float lineSpacing;

        private DrawingInfo(String text) {
            this.text = text;
        }

        public static DrawingInfo create(String text, int fontSize, float lineHeight, float wordSpacing, float lineSpacing) {

            DrawingInfo info = new DrawingInfo(text);
            info.fontSize = fontSize;
            info.lineHeight = lineHeight;
            info.wordSpacing = wordSpacing;
            info.lineSpacing = lineSpacing;

            return info;
        }

        final public String getText() {
            return text;
        }

        final public float getLineHeight() {
            return lineHeight;
        }

        final public int getFontSize() {
            return fontSize;
        }

        final public float getWordSpacing() {
            return wordSpacing;
        }

        final public float getLineSpacing() {
            return lineSpacing;
        }

        /**
         * Recomputes the line height for the new size, so later walks step lines at the new size's
         * spacing rather than the old one.
         */
        final public void updateFontSize(int fontSize, Style style, int rectHeight, Graphics2D g2d) {
            this.fontSize = fontSize;
            lineHeight = calculateLineHeight(text, createFont(style, fontSize), lineSpacing, g2d);
        }
    }
}
