package kd.bos.print.core.execute.render.common.linewrap.split;

/**
 * Decides where a line of text may break.
 */
public interface ITextSplitCharacter {

    /** Whether a line may break at (after, or just before an overflowing) c. */
    boolean isSplitCharacter(char c);

    /** Symbols that may not start a line. */
    char[] getLastSymbol();

    /** Symbols that may not end a line. */
    char[] getBeforeSymbol();
}
