/*
 * Wraps text without trimming spaces and turns the lines into split positions within the text.
 * createResult records, for each line, the running character count and the flex offset of its
 * current chunk. TruncWrapInfo exposes these through SplitPosItr, which yields one TruncWrapInfo
 * per line in order.
 */
package kd.bos.print.core.execute.render.common.linewrap.process;

import java.awt.FontMetrics;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Iterator;

import kd.bos.print.core.execute.render.common.linewrap.TextChunk;
import kd.bos.print.core.execute.render.common.linewrap.TextLine;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;

/**
 * 截断换行处理逻辑
 *
 */
public class TruncWrapProcess extends AbstractWrapProcess<TruncWrapProcess.TruncWrapInfo> {

    public TruncWrapProcess(LineWrapParam param) {
        super(param);
    }

    @Override
    protected TruncWrapInfo createResult() {
        // Example: current chunks of length 5, 3 and 4 give positions 5, 8 and 12; a line with no
        // chunk leaves 0 at its index and adds nothing to the count.
        int[] positions = new int[lines.size()];
        float[] flexOffset = new float[lines.size()];
        int position = 0;
        for (int i = 0; i < lines.size(); i++) {
            TextLine textLine = lines.get(i);
            TextChunk chunk = textLine.getCurrentChunk();
            if (chunk != null) {
                position += chunk.length();
                positions[i] = position;
                // Offsets are copied as they are, so unlike getFlexOffsets the last line's offset
                // is not zeroed.
                flexOffset[i] = chunk.getFlexOffset();
            }
        }
        return new TruncWrapInfo(positions, flexOffset);
    }

    @Override
    protected float[] getFlexOffsets() {
        float[] flexOffset = super.getFlexOffsets();
        if (flexOffset == null) {
            return null;
        }
        if (lines.size() > 0) {
            flexOffset[lines.size() - 1] = 0;
        }
        return flexOffset;
    }

    @Override
    public float charWidth(int c) {
        // A character the chosen font cannot display is measured in the simsun family with the
        // font's other attributes kept; this path skips the zero-width check in the inherited
        // method.
        if (!font.canDisplay(c)) {
            //没有对应字符时，使用simsun替换
            HashMap<TextAttribute, Object> map = new HashMap<>(1);
            map.put(TextAttribute.FAMILY, "simsun");
            FontMetrics fontMetrics = getFontMetrics(font.deriveFont(map));
            return fontMetrics.charWidth(c);
        } else {
            return super.charWidth(c);
        }
    }

    /**
     * Plays two roles: the instance built from arrays carries only the iterator, while each
     * instance the iterator yields carries one split position and its offset.
     */
    static public class TruncWrapInfo implements Iterable<TruncWrapInfo> {
        private SplitPosItr splitPosItr;
        // 换行符位置
        private int splitPosition;
        // 字段在此页的下移距离
        private float flexOffset;

        public TruncWrapInfo() {
        }

        public TruncWrapInfo(int[] positions, float[] flexOffsets) {
            splitPosItr = new SplitPosItr(positions, flexOffsets);
        }

        @Override
        public Iterator<TruncWrapInfo> iterator() {
            return splitPosItr;
        }

        public int getSplitPosition() {
            return splitPosition;
        }

        public void setSplitPosition(int splitPosition) {
            this.splitPosition = splitPosition;
        }

        public float getFlexOffset() {
            return flexOffset;
        }

        public void setFlexOffset(float flexOffset) {
            this.flexOffset = flexOffset;
        }
    }

    /**
     * Walks positions and flexOffsets in step, one index per next call, creating a new
     * TruncWrapInfo each time.
     */
    static public class SplitPosItr implements Iterator<TruncWrapInfo> {
        private int curIndex;
        // 换行符位置
        private final int[] positions;
        // 字段在此页的下移距离
        private final float[] flexOffsets;


        public SplitPosItr(int[] positions, float[] flexOffsets) {
            this.positions = positions;
            this.flexOffsets = flexOffsets;
        }

        @Override
        public boolean hasNext() {
            return (positions != null && curIndex < positions.length);
        }

        @Override
        public TruncWrapInfo next() {
            TruncWrapInfo truncWrapInfo = new TruncWrapInfo();
            truncWrapInfo.setSplitPosition(positions[curIndex]);
            // When the offset array is missing or shorter than the positions, the offset defaults
            // to 0.
            if (flexOffsets != null && curIndex >= 0 && curIndex < flexOffsets.length) {
                truncWrapInfo.setFlexOffset(flexOffsets[curIndex]);
            } else {
                truncWrapInfo.setFlexOffset(0);
            }
            curIndex++;
            return truncWrapInfo;
        }
    }
}
