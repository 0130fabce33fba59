package kd.bos.print.core.model.widget.grid.datagrid;

import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.context.GridExecuteContext;

/**
 * A row of a data grid. Title and statistics rows may print on every page; a detail row that
 * anchors merged rows is marked merged.
 */
public abstract class AbstractPWDataGridRow extends AbstractPWGridRow {

    private static final long serialVersionUID = 1L;

    private boolean displayEveryPage;

    private boolean merged;

    @Override
    public PWDataGridCell getCell(int index) {
        // The cast expects a PWDataGridCell, which is what PWDataGrid creates. A null cell passes
        // through.
        return (PWDataGridCell) super.getCell(index);
    }

    public boolean isDisplayEveryPage() {
        return displayEveryPage;
    }

    public void setDisplayEveryPage(boolean displayEveryPage) {
        this.displayEveryPage = displayEveryPage;
    }

    public boolean getMerged() {
        return merged;
    }

    public void setMerged(boolean merged) {
        this.merged = merged;
    }

    /**
     * The row works in the execution context of its grid.
     */
    public void setContext(GridExecuteContext context) {
        // Sharing the grid's context means the row reads and moves the same row cursor as the
        // grid.
        this._executeContext = context;
    }

    @Override
    public IPrintWidget copy() {
        AbstractPWDataGridRow output = (AbstractPWDataGridRow) super.copy();
        // merged is not carried over, so it starts false in the copy.
        output.setDisplayEveryPage(displayEveryPage);
        return output;
    }
}
