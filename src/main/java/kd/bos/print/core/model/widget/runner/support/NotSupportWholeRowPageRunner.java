/*
 * Turns whole-row pagination off outright: the flag and both row tests return false regardless of
 * the grid, row or measurements. No grid state is read at all.
 */
package kd.bos.print.core.model.widget.runner.support;

import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;

public class NotSupportWholeRowPageRunner implements IWholeRowPageRunner{
    @Override
    public boolean isOpenWholeRowPage() {
        return false;
    }

    @Override
    public boolean isRowDesignPagination(AbstractPWGridRow row, int maxAdjustHeight) {
        return false;
    }

    @Override
    public boolean isRowRuntimePagination(AdjustHeightUtil.AdjustInfo adjustInfo, int pageHeight, AbstractPWGridRow row) {
        return false;
    }
}
