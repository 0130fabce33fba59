/*
 * Wraps a compute expression as a grid cell value that reports cell type 4.
 */
package kd.bos.print.core.model.widget.grid.datagrid.cellvalue;

import kd.bos.print.core.ctrl.reportone.r1.print.common.gridcompute.AbstractExpr;

/**
 * An expression computed over the grid's rows.
 */
public class CellValueCompute extends ACellValue {

    private static final long serialVersionUID = 1L;

    /**
     * The field is transient, so a deserialized instance holds null here and getExpr() returns
     * null.
     */
    private transient AbstractExpr expr;

    public CellValueCompute(AbstractExpr expr) {
        this.expr = expr;
    }

    public AbstractExpr getExpr() {
        return expr;
    }

    @Override
    public int getCellType() {
        return 4;
    }
}
