/*
 * Wraps a TitleEveryWholeRowPageRunner and lets it decide pagination only while the grid context's
 * iterator holds at most one detail row. With no iterator, or with two or more rows, both row
 * tests return false whatever the wrapped runner would say. The on/off flag is passed straight
 * through from the wrapped runner.
 */
package kd.bos.print.core.model.widget.runner.support;

import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;

public class MergeSumTitleEveryWholeRowPageRunner implements IWholeRowPageRunner {
    private final AbstractPWGrid grid;
    private final IWholeRowPageRunner rowPageDecorator;

    public MergeSumTitleEveryWholeRowPageRunner(AbstractPWGrid grid) {
        // The wrapped runner is built on the same grid, so its row-type check reads the same
        // context as this class.
        this.rowPageDecorator = new TitleEveryWholeRowPageRunner(grid);
        this.grid = grid;
    }

    @Override
    public boolean isOpenWholeRowPage() {
        return rowPageDecorator.isOpenWholeRowPage();
    }

    @Override
    public boolean isRowDesignPagination(AbstractPWGridRow row, int maxAdjustHeight) {
        // The iterator is read on every call, so the answer follows the context's current row
        // count: a rowSize of 0 or 1 delegates, and 2 returns false.
        PdIterator gridIterator = grid.getContext().getGridIterator();
        // 明细数据不超过一行时才判断整行分页
        if (gridIterator != null && gridIterator.rowSize() <= 1) {
            return rowPageDecorator.isRowDesignPagination(row, maxAdjustHeight);
        }
        return false;
    }

    @Override
    public boolean isRowRuntimePagination(AdjustHeightUtil.AdjustInfo adjustInfo, int pageHeight, AbstractPWGridRow row) {
        PdIterator gridIterator = grid.getContext().getGridIterator();
        // This is the same one-row gate as the design test, so both tests agree for a given
        // context state.
        if (gridIterator != null && gridIterator.rowSize() <= 1) {
            return rowPageDecorator.isRowRuntimePagination(adjustInfo, pageHeight, row);
        }
        return false;
    }
}
