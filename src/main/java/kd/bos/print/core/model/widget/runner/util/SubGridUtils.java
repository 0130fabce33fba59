package kd.bos.print.core.model.widget.runner.util;

import java.util.List;

import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;

/**
 * Helpers for data grids with a sub grid (only the first sub grid is used).
 */
public class SubGridUtils {

    private SubGridUtils() {
    }

    /**
     * True only for a PWDataGrid whose sub grid list is non-null and non-empty; any other grid
     * type gives false, and so does a null argument, since instanceof is false for null.
     */
    public static boolean isHaveSubGrid(AbstractPWGrid grid) {
        if (!(grid instanceof PWDataGrid)) {
            return false;
        }
        List<PWDataGrid> subDataGrids = ((PWDataGrid) grid).getSubDataGrids();
        return subDataGrids != null && !subDataGrids.isEmpty();
    }

    /**
     * Whether the sub grid is printed below each parent row.
     */
    public static boolean checkVSubGrid(PWDataGrid grid) {
        // The && short-circuit keeps get(0) from running on a missing or empty list. Only the
        // first sub grid's direction is read; any others are ignored.
        return isHaveSubGrid(grid) && "bottom".equals(grid.getSubDataGrids().get(0).getSubGridDirection());
    }

    /**
     * A blank parent row kept only for its sub rows is dropped when it has none: in a grid that
     * hides blank rows it gives its height back and loses its cells.
     */
    public static void dealBlankRow(PWDataGrid outputGrid, AbstractPWGridRow outputRow) {
        if (!outputGrid.isNotBlankRow() || !outputRow.isBlankRow()) {
            return;
        }
        // The height is added to the context before it is zeroed; in the other order nothing would
        // be given back.
        outputGrid.getContext().setMaxHeightToAdjust(outputGrid.getContext().getMaxHeightToAdjust() + outputRow.getHeight());
        outputRow.setHeight(0);
        int cellCount = outputRow.getCellCount();
        for (int i = 0; i < cellCount; i++) {
            // Cells are set to null, not removed, so the row keeps its cell count and indexes stay
            // aligned with the columns.
            outputRow.setCell(i, null);
        }
    }
}
