/*
 * Wraps a TitleStatEveryWholeRowPageRunner and lets it decide pagination only while the grid
 * context's iterator holds at most one detail row. A null iterator or a count above one makes both
 * row tests return false. Rows that pass this gate still face the wrapped runner's row-type
 * filters, and the on/off flag comes from the wrapped runner.
 */
package kd.bos.print.core.model.widget.runner.support;

import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;

public class MergeSumTitleStatEveryWholeRowPageRunner implements IWholeRowPageRunner {
    private final AbstractPWGrid grid;
    private final IWholeRowPageRunner rowPageDecorator;

    public MergeSumTitleStatEveryWholeRowPageRunner(AbstractPWGrid grid) {
        // Building the wrapped runner here nests three layers: this gate, the type 1 and 3
        // exclusion, and the type-2 detail-output check.
        this.rowPageDecorator = new TitleStatEveryWholeRowPageRunner(grid);
        this.grid = grid;
    }

    @Override
    public boolean isOpenWholeRowPage() {
        return rowPageDecorator.isOpenWholeRowPage();
    }

    @Override
    public boolean isRowDesignPagination(AbstractPWGridRow row, int maxAdjustHeight) {
        // The count is taken fresh from the context on each call. For example, one row delegates
        // and three rows return false.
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
        // A null iterator counts as failing the gate, so no pagination happens before the context
        // has an iterator.
        if (gridIterator != null && gridIterator.rowSize() <= 1) {
            return rowPageDecorator.isRowRuntimePagination(adjustInfo, pageHeight, row);
        }
        return false;
    }
}
