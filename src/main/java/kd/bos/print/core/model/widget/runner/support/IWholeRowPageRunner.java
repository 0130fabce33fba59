/*
 * Declares the three whole-row pagination tests shared by the grid runners. Both row tests first
 * require isOpenWholeRowPage, which defaults to false, so an implementation that does not override
 * it never paginates.
 */
package kd.bos.print.core.model.widget.runner.support;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;

public interface IWholeRowPageRunner {
    default boolean isOpenWholeRowPage() {
        return false;
    }

    default boolean isRowDesignPagination(AbstractPWGridRow row, int maxAdjustHeight) {
        // The row must be strictly taller than the limit: a height of 500 against 400 passes, but
        // 400 against 400 does not.
        return isOpenWholeRowPage() && row.getHeight() > maxAdjustHeight && PWidgetUtil.isWholePagination(row);
    }

    default boolean isRowRuntimePagination(AdjustHeightUtil.AdjustInfo adjustInfo, int pageHeight, AbstractPWGridRow row) {
        // The runtime test needs the measured height to stop short of the page and leave non-blank
        // text over, so a null or blank remainder never paginates.
        return isOpenWholeRowPage() && adjustInfo.getUsedHeight() < pageHeight && StringUtils.isNotBlank(adjustInfo.getRemainText())
                && PWidgetUtil.isWholePagination(row);
    }
}
