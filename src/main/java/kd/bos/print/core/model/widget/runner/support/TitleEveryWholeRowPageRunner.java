/*
 * Wraps a DefaultWholeRowPageRunner and adds one veto: a row whose type is 2 never paginates while
 * the grid context reports that no detail row has been output. Every other row, and a type-2 row
 * once detail output exists, goes to the default tests. Those tests still require the grid's
 * whole-row flag.
 */
package kd.bos.print.core.model.widget.runner.support;

import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;

public class TitleEveryWholeRowPageRunner implements IWholeRowPageRunner {
    private final AbstractPWGrid grid;
    private final IWholeRowPageRunner rowPageDecorator;

    public TitleEveryWholeRowPageRunner(AbstractPWGrid grid) {
        this.rowPageDecorator = new DefaultWholeRowPageRunner(grid);
        this.grid = grid;
    }

    @Override
    public boolean isOpenWholeRowPage() {
        return rowPageDecorator.isOpenWholeRowPage();
    }

    @Override
    public boolean isRowDesignPagination(AbstractPWGridRow row, int maxAdjustHeight) {
        // Returning false here skips the wrapped tests entirely, even when a type-2 row is taller
        // than maxAdjustHeight.
        if (row.getRowType() == 2 && !grid.getContext().isDetailRowHasOutput()) {
            return false;
        }
        return rowPageDecorator.isRowDesignPagination(row, maxAdjustHeight);
    }

    @Override
    public boolean isRowRuntimePagination(AdjustHeightUtil.AdjustInfo adjustInfo, int pageHeight, AbstractPWGridRow row) {
        // The veto is the same at runtime, so a type-2 row with cut-off text waits until detail
        // output exists.
        if (row.getRowType() == 2 && !grid.getContext().isDetailRowHasOutput()) {
            return false;
        }
        return rowPageDecorator.isRowRuntimePagination(adjustInfo, pageHeight, row);
    }
}
