package kd.bos.print.core.execute.render.common.linewrap.split;

import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.print.core.execute.render.common.linewrap.process.AbstractWrapProcess;

/**
 * Word wrapping: a line breaks at the split symbols, before or after the punctuation symbols and
 * between CJK characters, never inside a run of other letters or digits. The symbol tables are read
 * from the wrap process of the current thread (set by setProcess).
 */
public final class ChunkSplitCharacter implements ITextSplitCharacter {

    public static final ChunkSplitCharacter CHUNK = new ChunkSplitCharacter();

    /**
     * One slot per thread, so consumers on different threads each read their own process.
     * setProcess must run on the same thread before any lookup, or get returns null.
     */
    private final ThreadLocal<AbstractWrapProcess<?>> process = new ThreadLocal<>();

    private ChunkSplitCharacter() {
    }

    public void setProcess(AbstractWrapProcess<?> process) {
        this.process.set(process);
    }

    @Override
    public boolean isSplitCharacter(char c) {
        AbstractWrapProcess<?> p = process.get();
        // No-split symbols are checked first, so they win over every other table.
        if (ArrayUtils.contains(p.getNoSplitSymbol(), c)) {
            return false;
        }
        return ArrayUtils.contains(p.getSplitSymbol(), c) || ArrayUtils.contains(p.getLastSymbol(), c)
                || ArrayUtils.contains(p.getBeforeSymbol(), c) || isCjk(c);
    }

    private static boolean isCjk(char c) {
        // Each range includes its lower bound and excludes its upper one.
        return (c >= '\u2e80' && c < '\ud7a0') || (c >= '\uf900' && c < '\ufb00') || (c >= '\ufe30' && c < '\ufe50')
                || (c >= '\uff61' && c < '\uffa0');
    }

    @Override
    public char[] getLastSymbol() {
        return process.get().getLastSymbol();
    }

    @Override
    public char[] getBeforeSymbol() {
        return process.get().getBeforeSymbol();
    }
}
