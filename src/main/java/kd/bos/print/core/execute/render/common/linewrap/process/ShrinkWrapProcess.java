/*
 * Wraps text for shrink-to-fit output and returns the drawn text with one flex offset per line.
 * With the NoWrap rule layout is skipped, and the original text comes back with null offsets.
 */
package kd.bos.print.core.execute.render.common.linewrap.process;

import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapRule;

public class ShrinkWrapProcess extends AbstractWrapProcess<ShrinkWrapProcess.ShrinkWrapInfo> {
    public ShrinkWrapProcess(LineWrapParam param) {
        super(param);
    }

    @Override
    protected boolean notExecuteProcess() {
        return rule == LineWrapRule.NoWrap;
    }

    @Override
    protected ShrinkWrapInfo createResult() {
        // For NoWrap, lines is still null, so getFlexOffsets returns null alongside the untouched
        // text.
        return new ShrinkWrapInfo(rule == LineWrapRule.NoWrap ? text : textToDraw(), getFlexOffsets());
    }

    @Override
    protected float[] getFlexOffsets() {
        float[] flexOffset = super.getFlexOffsets();
        if (flexOffset == null) {
            return null;
        }
        // The last line's offset is always zeroed here.
        if (lines.size() > 0) {
            flexOffset[lines.size() - 1] = 0;
        }
        return flexOffset;
    }

    public static class ShrinkWrapInfo {
        private final String text;
        private final float[] flexOffset;

        public ShrinkWrapInfo(String text, float[] flexOffset) {
            this.text = text;
            this.flexOffset = flexOffset;
        }

        public String getText() {
            return text;
        }

        public float[] getFlexOffset() {
            return flexOffset;
        }
    }
}
