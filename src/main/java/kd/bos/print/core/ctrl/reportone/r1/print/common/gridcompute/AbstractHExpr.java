package kd.bos.print.core.ctrl.reportone.r1.print.common.gridcompute;

import kd.bos.print.core.ctrl.common.variant.Variant;

/**
 * An expression leaf holding its computed value; the value is unsure while none is set.
 */
public abstract class AbstractHExpr extends AbstractExpr {

    protected Variant _returnValue;

    public Variant getReturnValue() {
        return _returnValue;
    }

    @Override
    public boolean isReturnValueUnsure() {
        return _returnValue == null;
    }
}
