package kd.bos.print.core.ctrl.reportone.r1.print.common.gridcompute;

import kd.bos.print.core.ctrl.common.variant.SyntaxErrorException;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;

/**
 * An expression of a computed grid cell, evaluated record by record. Statistics are kept per
 * group level; the value of a clone is unsure until its level is confirmed.
 */
public abstract class AbstractExpr {

    /**
     * A fresh copy for one output widget, carrying the state computed so far.
     */
    public abstract AbstractExpr runtimeClone();

    /**
     * Takes the current record of the data source into the expression.
     */
    public abstract void computing(IWidgetExecuteHelper helper, String ds) throws SyntaxErrorException;

    /**
     * Forgets the statistics of the given group level.
     */
    public abstract void clearStat(int level);

    /**
     * Fixes the value at the end of the given group level.
     */
    public abstract void confirmReturnValue(int level) throws SyntaxErrorException;

    /**
     * True while the value is not yet known.
     */
    public abstract boolean isReturnValueUnsure();

    public abstract String getExprString();
}
