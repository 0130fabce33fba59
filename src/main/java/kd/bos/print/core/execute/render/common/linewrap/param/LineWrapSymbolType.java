package kd.bos.print.core.execute.render.common.linewrap.param;

/**
 * Kinds of line-break symbols.
 */
public enum LineWrapSymbolType {
    /** May not end a line (goes to the next line with what follows). */
    BEFORE_SYMBOL,
    /** May not start a line (stays with what comes before). */
    LAST_SYMBOL,
    /** A line may break after it. */
    SPLIT_SYMBOL,
    /** A line never breaks at it. */
    NO_SPLIT_SYMBOL
}
