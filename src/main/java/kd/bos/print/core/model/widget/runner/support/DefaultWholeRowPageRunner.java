/*
 * Decides whole-row pagination for a grid by reading the grid's own whole-row flag and otherwise
 * using the interface's default tests. Both row tests therefore pass only when that flag is set,
 * and the other runners that wrap this class inherit the same answer.
 */
package kd.bos.print.core.model.widget.runner.support;

import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;

public class DefaultWholeRowPageRunner implements IWholeRowPageRunner {
    private final AbstractPWGrid grid;

    public DefaultWholeRowPageRunner(AbstractPWGrid grid) {
        this.grid = grid;
    }

    @Override
    public boolean isOpenWholeRowPage() {
        // This is the switch that the default design and runtime tests in IWholeRowPageRunner
        // check first.
        return grid.isWholeRowPage();
    }

    @Override
    public boolean isRowDesignPagination(AbstractPWGridRow row, int maxAdjustHeight) {
        return IWholeRowPageRunner.super.isRowDesignPagination(row, maxAdjustHeight);
    }

    @Override
    public boolean isRowRuntimePagination(AdjustHeightUtil.AdjustInfo adjustInfo, int pageHeight, AbstractPWGridRow row) {
        return IWholeRowPageRunner.super.isRowRuntimePagination(adjustInfo, pageHeight, row);
    }
}
