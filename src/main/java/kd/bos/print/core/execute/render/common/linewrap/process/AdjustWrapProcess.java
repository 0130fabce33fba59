/*
 * Wraps text into a box with a height limit and reports the height used, the part that fits and
 * the part that overflows. Each finished line adds one ascent to currentHeight. Lines that still
 * fit go to lines and the rest go to remindLines. createResult turns both lists into an
 * AdjustHeightInfo and then clears them.
 */
package kd.bos.print.core.execute.render.common.linewrap.process;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.execute.render.common.AdjustHeightInfo;
import kd.bos.print.core.execute.render.common.linewrap.TextLine;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;

/**
 * 换行处理逻辑
 *
 */
public class AdjustWrapProcess extends AbstractWrapProcess<AdjustHeightInfo> {

    /**
     * Lines that went past maxHeight; stays null when nothing overflows, which makes textRemind
     * null.
     */
    private List<TextLine> remindLines = null;

    protected int minHeight;
    protected int maxHeight;
    //已排版的不超过maxHeight的高度
    protected int currentHeight;

    public AdjustWrapProcess(LineWrapParam param) {
        super(param);
        // Both limits are measured from the field's vertical offset. Example: maxH 100 with
        // offsetY 20 leaves 80 for text.
        this.minHeight = param.getMinH() - param.getOffsetY();
        this.maxHeight = param.getMaxH() - param.getOffsetY();
    }

    @Override
    protected AdjustHeightInfo createResult() {
        // Recomputed from the kept lines only, so overflowed lines do not count toward the text
        // height.
        currentHeight = lines.size() * getLineHeight(fontMetrics);
        //内容放不下时，要截取放得下的内容
        String textToDraw = textToDraw(); //放得下的内容, 用于绘制
        String textRemind = textRemind(); // 放不下的内容, 下一个字段使用
        //使用高度不小于最小高度
        int usedHeight = Math.max(currentHeight, minHeight);
        // Removes only a trailing newline, because lastIndexOf then finds that final character.
        if (StringUtils.isNotBlank(textToDraw) && textToDraw.endsWith("\n")) {
            textToDraw = textToDraw.substring(0, textToDraw.lastIndexOf("\n"));
        }
        AdjustHeightInfo result = new AdjustHeightInfo(usedHeight, textToDraw, textRemind);
        result.setTextHeight(currentHeight);
        result.setUsedHeight(usedHeight);
        // With cut-off text the drawn and remaining parts differ; when nothing overflows the
        // remainder is null and the text is not cut off.
        result.setCutOff(textRemind != null && !textRemind.equals(textToDraw));
        result.setThrowAwayField(false);
        float[] flexOffset = getFlexOffsets();
        result.setFlexOffset(flexOffset);
        //结果已生成, 清空数据
        finish();
        return result;
    }

    @Override
    protected float[] getFlexOffsets() {
        float[] flexOffset = super.getFlexOffsets();
        if (flexOffset == null) {
            return null;
        }
        // The last kept line's offset is zeroed only when all the text fit; if some lines
        // overflowed, its offset is kept.
        if (lines.size() > 0 && CollectionUtils.isEmpty(remindLines)) {
            flexOffset[lines.size() - 1] = 0;
        }
        return flexOffset;
    }

    /**
     * 完成处理, 清空数据
     */
    private void finish() {
        if (lines != null) {
            lines.clear();
        }
        if (remindLines != null) {
            remindLines.clear();
        }
    }

    protected void carriageResult() {
        //行高不能超过maxHeight ，否则放不下，超过的放到remindLines中
        currentHeight += getLineHeight(fontMetrics);
        // Example: with ascent 12 and maxHeight 30, lines one and two (12, 24) are kept, and the
        // third (36) and every later line go to remindLines.
        if (currentHeight <= maxHeight) {
            lines.add(line);
        } else {
            if (remindLines == null) {
                remindLines = new ArrayList<>(10);
            }
            remindLines.add(line);
        }
    }

    private String textRemind() {
        return lineToOriText(remindLines);
    }
}
