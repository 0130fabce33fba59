package kd.bos.print.core.model.widget.grid.datagrid;

import kd.bos.print.core.model.widget.grid.AbstractPWGridColumn;

/**
 * A column of a data grid.
 */
public class PWDataGridColumn extends AbstractPWGridColumn {

    /**
     * This adds no state of its own; only its type differs from the base column.
     */
    private static final long serialVersionUID = 1L;
}
