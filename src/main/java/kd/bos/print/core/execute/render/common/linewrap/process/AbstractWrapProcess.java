/*
 * Lays out a string into width-limited lines and hands the finished lines to a subclass, which
 * turns them into a result of type T. The constructor resolves the font and its AWT metrics and
 * picks a chunk-based or forced character splitter from the rule. For chunk splitting it also
 * fires a plugin event and binds the splitter to this process. process then feeds one TextChunk
 * into successive TextLine objects, opening a new line whenever the current one hands back a
 * leftover chunk, and finally calls createResult. Character widths and the four symbol sets are
 * served to the chunk code through the ITextMeasurer and ILineWrapSymbols interfaces.
 */
package kd.bos.print.core.execute.render.common.linewrap.process;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.execute.render.common.linewrap.ILineWrapSymbols;
import kd.bos.print.core.execute.render.common.linewrap.ITextMeasurer;
import kd.bos.print.core.execute.render.common.linewrap.TextChunk;
import kd.bos.print.core.execute.render.common.linewrap.TextLine;
import kd.bos.print.core.execute.render.common.linewrap.param.LayoutAttribute;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapRule;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapSymbolType;
import kd.bos.print.core.execute.render.common.linewrap.split.ChunkSplitCharacter;
import kd.bos.print.core.execute.render.common.linewrap.split.ForceSplitCharacter;
import kd.bos.print.core.execute.render.common.linewrap.split.ITextSplitCharacter;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.LineWrapEvent;

/**
 * 文本处理逻辑
 *
 */
public abstract class AbstractWrapProcess<T> implements ITextMeasurer, ILineWrapSymbols {


    /**
     * Whole source text; process wraps it as a single TextChunk.
     */
    protected String text;
    protected LineWrapRule rule;
    /**
     * Chosen once in the constructor from the rule and never replaced.
     */
    private final ITextSplitCharacter charSplitManage;

    /**
     * Null until the first carriageReturn; subclasses read it in createResult and getFlexOffsets.
     */
    protected List<TextLine> lines = null;//已排好版的行
    /**
     * Line currently being filled; it is replaced by a fresh TextLine on every carriageReturn.
     */
    protected TextLine line = null;//当前行
    protected int minWidth;//内宽
    protected int maxWidth;//文本框宽度

    protected Style style;
    protected Font font;
    protected FontMetrics fontMetrics;

    /**
     * The four symbol arrays are instance fields, so setSymbols can replace a whole set for this
     * process only; the getters hand out the arrays themselves, not copies.
     */
    private char[] lastSymbol = new char[]{',', ';', ':', '?', '!', '>', ')', '}', ']', //英文标点
            '…', '，', '。', '；', '：', '？', '！', '》', '）', '｝', '】', '”', '’', //中文标点
            '×', '%', '*', '#', '—', '、'};//其他常用符号

    private char[] beforeSymbol = new char[]{'<', '(', '[', '{', //英文
            '【', '《', '（', '｛', '‘', '“', //中文
            '￥', '$', '¥', '+'};// 其他

    private char[] splitSymbol = new char[]{TextChunk.getSpaceChar(),/*空格*/'‐', '=', '&',/*英文*/'-'/*连字符*/};

    /**
     * Empty by default, so no character is marked as non-splitting unless a set is supplied
     * through setSymbols.
     */
    private char[] noSplitSymbol = new char[]{};

    AbstractWrapProcess(LineWrapParam param) {
        this.text = param.getText();
        this.rule = param.getRule();

        this.style = param.getStyle();

        this.minWidth = param.getMinW();
        this.maxWidth = param.getMaxW();

        // A style takes precedence over a font given directly in the parameters; the metrics below
        // are always derived from whichever font was chosen.
        if (param.getStyle() != null) {
            this.font = new LayoutAttribute(param.getStyle()).createFont();
        } else {
            this.font = param.getFont();
        }
        this.fontMetrics = getFontMetrics(font);
        // Any rule after the first enum constant gets forced character splitting; only the first
        // constant uses chunk splitting.
        this.charSplitManage = param.getRule().ordinal() > 0 ? ForceSplitCharacter.FORCE : ChunkSplitCharacter.CHUNK;
        // Called last in the constructor, so the font, metrics and splitter already exist when
        // plugin listeners receive the process.
        firePluginEvent();
    }

    public static FontMetrics getFontMetrics(Font font) {
        return Toolkit.getDefaultToolkit().getFontMetrics(font);
    }

    private void firePluginEvent() {
        // Plugin notification and splitter binding happen only for chunk splitting; with forced
        // splitting no event fires.
        if (charSplitManage instanceof ChunkSplitCharacter) {
            PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
            // Without a plugin proxy in the execute context no event fires, but the splitter is
            // still bound below.
            if (pluginProxy != null) {
                LineWrapEvent evt = new LineWrapEvent(this);
                pluginProxy.fireBeforeLineWrap(evt);
            }
            ChunkSplitCharacter chunkSplitCharacter = (ChunkSplitCharacter) charSplitManage;
            // CHUNK is a single shared instance, so each new process rebinds it to itself.
            chunkSplitCharacter.setProcess(this);
        }
    }

    //根据fontMetrics计算字符宽度
    public float charWidth(int c) {
        //不可打印的符号宽度为0
        if (noPrint(c)) {
            // Example: U+200B or U+202E measures 0, so zero-width and bidi control characters add
            // no width.
            return 0;
        }
        return fontMetrics.charWidth(c);
    }

    public float stringWidth(String str) {
        // Unlike charWidth, this does not set non-printing characters to zero width.
        return fontMetrics.stringWidth(str);
    }

    /**
     * 是否是不可打印的字符(零宽字符及双向文本控制符)
     */
    private boolean noPrint(int c) {
        return (c >= 0x200B && c <= 0x200F) || (c >= 0x202A && c <= 0x202E);
    }

    /**
     * 排版处理, 截断处理(TruncWrapProcess)时不去除空格
     */
    public final T process(boolean wordFlex) {
        // Space trimming is on for every subclass except TruncWrapProcess.
        return process(wordFlex, !(this instanceof TruncWrapProcess));
    }

    public final T process(boolean wordFlex, boolean trimSpace) {
        // Lets a subclass skip layout; createResult then runs with no lines laid out.
        if (notExecuteProcess()) {
            return createResult();
        }
        TextChunk chunk = new TextChunk(text, this, rule, charSplitManage, wordFlex, trimSpace);
        // The first call only creates the list and an empty first line, since line is still null.
        carriageReturn();
        TextChunk overflow = null;
        // 当前行放不下的部分换到新行继续排版
        while ((overflow = line.addChunk(chunk)) != null) {
            carriageReturn();
            chunk = overflow;
        }
        //把最后一行加入结果
        carriageReturn();
        return createResult();
    }

    /**
     * 是否不需要执行排版处理
     */
    protected boolean notExecuteProcess() {
        return false;
    }

    protected abstract T createResult();

    /**
     * Commits the current line through carriageResult only when it is non-empty, so empty lines
     * are dropped, then opens a new line with the same widths and style.
     */
    private void carriageReturn() {
        if (lines == null) {
            lines = new ArrayList<>(10);
        }
        if (line != null && !line.isEmpty()) {
            carriageResult();
        }
        line = new TextLine(minWidth, maxWidth, style);
    }

    /**
     * Hook that lets subclasses decide where a finished line goes.
     */
    protected void carriageResult() {
        lines.add(line);
    }

    /**
     * Line height is the font ascent alone, without descent or leading; subclasses multiply it by
     * line counts.
     */
    public static int getLineHeight(FontMetrics fontMetrics) {
        return fontMetrics.getAscent();
    }


    /**
     * Before process has run there are no lines, so the default Object text is returned.
     */
    public String toString() {
        if (lines == null) {
            return super.toString();
        }
        return textToDraw();
    }

    /**
     * One entry per stored line, taken from that line's current chunk; lines without a chunk keep
     * 0. Returns null if process has not run.
     */
    protected float[] getFlexOffsets() {
        if (lines == null) {
            return null;
        }
        float[] flexOffset = new float[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            TextChunk currentChunk = lines.get(i).getCurrentChunk();
            if (currentChunk != null) {
                flexOffset[i] = currentChunk.getFlexOffset();
            }
        }
        return flexOffset;
    }

    /**
     * 按行拼接换行符 \n,得到排版后的字符串--用于绘制展示
     */
    protected String textToDraw() {
        return lineToText(lines);
    }

    /**
     * Example: lines "ab" and "cd" give "ab\ncd". No newline is added after the last line or after
     * a line marked as a hard entry, and none at all when the export type is xls.
     */
    protected String lineToText(List<TextLine> lines) {
        if (lines == null) {
            return null;
        }
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            TextLine textLine = lines.get(i);
            res.append(textLine.toString());
            // 导出xls时不插入换行符
            if (i != lines.size() - 1 && !textLine.isHardEntry() && !"xls".equals(ExecuteContext.get().getExpType())) {
                res.append("\n");
            }
        }
        return res.toString();
    }

    /**
     * Joins the lines with no separator, for text that is handed on rather than drawn.
     */
    protected String lineToOriText(List<TextLine> lines) {
        if (lines == null) {
            return null;
        }
        StringBuilder res = new StringBuilder();
        for (TextLine textLine : lines) {
            res.append(textLine.toString());
        }
        return res.toString();
    }

    public char[] getLastSymbol() {
        return lastSymbol;
    }

    public char[] getBeforeSymbol() {
        return beforeSymbol;
    }

    public char[] getSplitSymbol() {
        return splitSymbol;
    }

    public char[] getNoSplitSymbol() {
        return noSplitSymbol;
    }

    public void setLastSymbol(char[] lastSymbol) {
        this.lastSymbol = lastSymbol;
    }

    public void setBeforeSymbol(char[] beforeSymbol) {
        this.beforeSymbol = beforeSymbol;
    }

    public void setSplitSymbol(char[] splitSymbol) {
        this.splitSymbol = splitSymbol;
    }

    public void setNoSplitSymbol(char[] noSplitSymbol) {
        this.noSplitSymbol = noSplitSymbol;
    }

    @Override
    public char[] getSymbols(LineWrapSymbolType type) {
        // Unknown types get a fresh empty array, so this method never returns null from the
        // default branch.
        switch (type) {
            case BEFORE_SYMBOL:
                return getBeforeSymbol();
            case LAST_SYMBOL:
                return getLastSymbol();
            case SPLIT_SYMBOL:
                return getSplitSymbol();
            case NO_SPLIT_SYMBOL:
                return getNoSplitSymbol();
            default:
                return new char[]{};
        }
    }

    @Override
    public void setSymbols(char[] symbols, LineWrapSymbolType type) {
        // Unknown types are ignored.
        switch (type) {
            case BEFORE_SYMBOL:
                setBeforeSymbol(symbols);
                break;
            case LAST_SYMBOL:
                setLastSymbol(symbols);
                break;
            case SPLIT_SYMBOL:
                setSplitSymbol(symbols);
                break;
            case NO_SPLIT_SYMBOL:
                setNoSplitSymbol(symbols);
                break;
            default:
                break;
        }
    }

}
