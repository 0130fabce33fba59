package kd.bos.print.core.model.widget.runner.util;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.MergeType;

/**
 * Helpers for merged cells of a grid page being cached.
 */
public class MergeUtils {

    private MergeUtils() {
    }

    /**
     * Whether a cell at the top of a page continues a vertical merge begun on an earlier page:
     * it is covered and stands in the first column of its block, so it can head the rest of it.
     */
    public static boolean canChangeMergeType(AbstractPWGridCell cell, int columnIndex) {
        MergeBlock block = cell.getMergeBlock();
        // For a block with top 2 and left 1, a covered cell at row 5, column 1 gives true. The
        // same cell at row 2 or at column 2 gives false.
        return cell.getMergeType() == MergeType.BeMerged && block != null
                && block.getLeft() == columnIndex && block.getTop() < cell.getRowIndex();
    }

    /**
     * Height an output row adds to a merged cell above it: its own height when it is one of the
     * block's design rows below the head, else 0.
     */
    public static int getMergeAddHeight(AbstractPWGrid designGrid, AbstractPWGridRow nextRow, MergeBlock block) {
        // Sub rows are never counted into a merge height.
        if (nextRow.isSubRow()) {
            return 0;
        }
        int rowIndex = nextRow.getRowIndex();
        // Only design rows strictly below the head count. For a block spanning rows 2 to 4, rows 3
        // and 4 add their height and row 2 adds 0.
        if (rowIndex > block.getTop() && rowIndex <= block.getBottom() && rowIndex < designGrid.getRowsCount()) {
            return nextRow.getHeight();
        }
        return 0;
    }

    /**
     * A merged cell that reaches the last row of the page draws the bottom border of its block's
     * bottom design cell, not of its head cell.
     */
    public static void adjustMergeCellStyle(AbstractPWGrid designGrid, AbstractPWGridCell cell) {
        MergeBlock block = cell.getMergeBlock();
        // When the block's bottom lies outside the design grid, the cell keeps its own style.
        if (block == null || block.getBottom() >= designGrid.getRowsCount()) {
            return;
        }
        AbstractPWGridCell bottomCell = designGrid.getRow(block.getBottom()).getCell(block.getLeft());
        if (bottomCell == null) {
            return;
        }
        Style bottom = bottomCell.getStyle();
        StyleAttributes sa = cell.getStyle().getNewAttribute();
        // Only the bottom border line style and color are taken over from the bottom cell.
        sa.setBorderLineStyle(Styles.Position.BOTTOM, bottom.getBorderLineStyle(Styles.Position.BOTTOM));
        sa.setBorderColor(Styles.Position.BOTTOM, bottom.getBorderColor(Styles.Position.BOTTOM));
        cell.setStyle(Styles.getStyle(sa));
    }
}
