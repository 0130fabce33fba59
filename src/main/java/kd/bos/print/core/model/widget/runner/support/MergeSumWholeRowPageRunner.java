/*
 * Wraps a DefaultWholeRowPageRunner and applies its plain height and remaining-text tests only
 * while the grid context's iterator holds at most one detail row. Otherwise, including when the
 * iterator is null, both row tests return false. The on/off flag comes from the wrapped runner,
 * which reads the grid's own flag.
 */
package kd.bos.print.core.model.widget.runner.support;

import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;

public class MergeSumWholeRowPageRunner implements IWholeRowPageRunner {
    private final AbstractPWGrid grid;
    private final IWholeRowPageRunner rowPageDecorator;

    public MergeSumWholeRowPageRunner(AbstractPWGrid grid) {
        // The default runner adds no row-type filter, so after the row-count gate only the grid
        // flag and the row measurements decide.
        this.rowPageDecorator = new DefaultWholeRowPageRunner(grid);
        this.grid = grid;
    }

    @Override
    public boolean isOpenWholeRowPage() {
        return rowPageDecorator.isOpenWholeRowPage();
    }

    @Override
    public boolean isRowDesignPagination(AbstractPWGridRow row, int maxAdjustHeight) {
        // The iterator is re-read on every call: a rowSize of 0 or 1 delegates, while 2 or more
        // returns false even for a row taller than maxAdjustHeight.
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
        // This applies the same gate at runtime, so a row whose text was cut still does not
        // paginate once there are two or more detail rows.
        if (gridIterator != null && gridIterator.rowSize() <= 1) {
            return rowPageDecorator.isRowRuntimePagination(adjustInfo, pageHeight, row);
        }
        return false;
    }
}
