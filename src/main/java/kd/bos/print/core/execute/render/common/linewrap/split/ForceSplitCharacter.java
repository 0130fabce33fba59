package kd.bos.print.core.execute.render.common.linewrap.split;

/**
 * Forced wrapping: a line may break at any character and no symbol is kept with its neighbour.
 */
public final class ForceSplitCharacter implements ITextSplitCharacter {

    /**
     * It holds no state, so the one instance serves every thread.
     */
    public static final ForceSplitCharacter FORCE = new ForceSplitCharacter();

    /**
     * One shared empty table for both symbol kinds.
     */
    private static final char[] NONE = new char[0];

    private ForceSplitCharacter() {
    }

    @Override
    public boolean isSplitCharacter(char c) {
        return true;
    }

    @Override
    public char[] getLastSymbol() {
        return NONE;
    }

    @Override
    public char[] getBeforeSymbol() {
        return NONE;
    }
}
