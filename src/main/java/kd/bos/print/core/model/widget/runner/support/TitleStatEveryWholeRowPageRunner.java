/*
 * Excludes rows of type 1 and 3 from whole-row pagination and passes every other row type to a
 * wrapped TitleEveryWholeRowPageRunner. Type-2 rows therefore still face that runner's
 * detail-output check. The flag is read from the grid directly instead of being delegated, but the
 * wrapped chain ends at the same grid.isWholeRowPage call.
 */
package kd.bos.print.core.model.widget.runner.support;

import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;

public class TitleStatEveryWholeRowPageRunner implements IWholeRowPageRunner {
    private final AbstractPWGrid grid;
    private final IWholeRowPageRunner rowPageDecorator;

    public TitleStatEveryWholeRowPageRunner(AbstractPWGrid grid) {
        this.rowPageDecorator = new TitleEveryWholeRowPageRunner(grid);
        this.grid = grid;
    }

    @Override
    public boolean isOpenWholeRowPage() {
        return grid.isWholeRowPage();
    }

    @Override
    public boolean isRowDesignPagination(AbstractPWGridRow row, int maxAdjustHeight) {
        // For example, type 2 or 4 reaches the wrapped runner, while type 1 or 3 returns false at
        // once.
        if (row.getRowType() != 1 && row.getRowType() != 3){
            return rowPageDecorator.isRowDesignPagination(row, maxAdjustHeight);
        }
        return false;
    }

    @Override
    public boolean isRowRuntimePagination(AdjustHeightUtil.AdjustInfo adjustInfo, int pageHeight, AbstractPWGridRow row) {
        if (row.getRowType() != 1 && row.getRowType() != 3){
            return rowPageDecorator.isRowRuntimePagination(adjustInfo, pageHeight, row);
        }
        return false;
    }
}
