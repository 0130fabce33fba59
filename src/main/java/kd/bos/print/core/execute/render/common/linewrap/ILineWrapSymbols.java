package kd.bos.print.core.execute.render.common.linewrap;

import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapSymbolType;

/**
 * The symbol tables that steer line breaking; a print plug-in may replace them before wrapping.
 */
public interface ILineWrapSymbols {

    /**
     * The table for one kind. LineWrapSymbolType says how each kind steers breaking.
     */
    char[] getSymbols(LineWrapSymbolType type);

    void setSymbols(char[] symbols, LineWrapSymbolType type);
}
