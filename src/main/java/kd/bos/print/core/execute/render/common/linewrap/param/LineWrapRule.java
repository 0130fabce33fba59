/*
 * Wrap modes chosen by number: getRule maps 0, 1 and 2 to the constants in their declared order,
 * and any other number to ChunkLine.
 */
package kd.bos.print.core.execute.render.common.linewrap.param;

public enum LineWrapRule {
    ChunkLine,
    ForceLine,
    NoWrap;

    public static LineWrapRule getRule(int lineWrapRule) {
        if (lineWrapRule >= 0 && lineWrapRule < (values()).length) {
            return values()[lineWrapRule];
        }
        return ChunkLine;
    }
}
