package kd.bos.print.core.model.widget.runner;

import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.runner.support.IWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;

/**
 * A runner whose rows may be moved whole to the next page instead of being split.
 */
public interface IWholeRowPaginationSupport {

    /**
     * Rows that move whole are handled by the runner created here; the two tests below decide at
     * design time and at run time.
     */
    IWholeRowPageRunner createWholeRowPageRunner();

    boolean isOpenWholeRowPage();

    boolean isRowDesignPagination(AbstractPWGridRow row, int maxAdjustHeight);

    boolean isRowRuntimePagination(AdjustHeightUtil.AdjustInfo adjustInfo, int pageHeight, AbstractPWGridRow row);
}
