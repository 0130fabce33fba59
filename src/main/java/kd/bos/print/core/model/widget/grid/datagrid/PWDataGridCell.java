package kd.bos.print.core.model.widget.grid.datagrid;

import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;

/**
 * A cell of a data grid; a merge-summary cell adds up the rows merged by the detail row's merge
 * fields.
 */
public class PWDataGridCell extends AbstractPWGridCell {

    private static final long serialVersionUID = 1L;

    private boolean mergeSummary;

    public boolean isMergeSummary() {
        return mergeSummary;
    }

    public void setMergeSummary(boolean mergeSummary) {
        this.mergeSummary = mergeSummary;
    }

    @Override
    public IPrintWidget copy() {
        // The superclass copy must return a PWDataGridCell or this cast throws; only the
        // merge-summary flag is added on top of it.
        PWDataGridCell output = (PWDataGridCell) super.copy();
        output.setMergeSummary(mergeSummary);
        return output;
    }
}
