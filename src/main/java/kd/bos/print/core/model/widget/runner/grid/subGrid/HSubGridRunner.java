/*
 * Appends the cells of a sub grid to its parent grid's output rows, beside the parent's own cells.
 * For each parent row, executeSubGrid finds the sub grid row of the same type and fills copies of
 * its cells, either from the statistics and data helper when there is no record collection, or one
 * sub record at a time. dataIndex is shared across calls, so the position in the collection
 * carries over until resetDataIndex sets it back. Each appended cell sets the row's height, and
 * every cell of the row is then stretched to it.
 */
package kd.bos.print.core.model.widget.runner.grid.subGrid;

import java.awt.Rectangle;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;
import kd.bos.print.core.model.widget.runner.TextRunner;
import kd.bos.print.core.model.widget.runner.grid.AbstractDataGridRunner;

/**
 * Runner of a sub grid printed to the right of its parent grid: the sub grid's row of the same
 * type is appended to each parent output row. A parent detail row takes the first sub record;
 * each further sub record gets a row of its own under it, with the parent's cells left blank.
 */
public class HSubGridRunner extends AbstractDataGridRunner {

    /**
     * Next sub record to print for the current parent row.
     */
    private int dataIndex;

    /**
     * Points the next executeSubGrid call at the first sub record again.
     */
    public void resetDataIndex(CollectionField data) {
        dataIndex = 0;
    }

    public void executeSubGrid(PWDataGrid parentOutputGrid, AbstractPWGridRow parentOutputRow, CollectionField data) {
        AbstractPWDataGridRow subRow = findRow(parentOutputRow.getRowType());
        // With no sub row of the parent row's type, the parent row stays as it is.
        if (subRow == null) {
            return;
        }
        // Without a record collection, statistic cells read this grid's totals and other cells
        // read their data source.
        if (data == null) {
            appendCells(parentOutputGrid, parentOutputRow, subRow, (ds, field) -> field instanceof CellValueStat
                    ? getStatVal(ds, (CellValueStat) field)
                    : helper.getDataHelper().getFieldValue(ds, field.getField()));
            return;
        }
        int parentCellCount = parentOutputRow.getCellCount();
        List<DataRowSet> rows = data.getValue();
        // Only the first record goes into the parent row; target is then cleared, so every later
        // record gets a new blank row.
        AbstractPWGridRow target = parentOutputRow;
        // Each record is added to the totals as it is printed. A null collection, or one already
        // used up through dataIndex, appends nothing.
        for (; rows != null && dataIndex < rows.size(); dataIndex++) {
            DataRowSet rowSet = rows.get(dataIndex);
            statSet.doStats(rowSet);
            if (target == null) {
                // Example: three sub records fill the parent row and then two blank rows output
                // below it.
                target = blankRow(parentOutputGrid, parentOutputRow, parentCellCount);
            }
            appendCells(parentOutputGrid, target, subRow, (ds, field) -> rowSet.getField(field.getField()));
            target = null;
        }
    }

    /**
     * Returns the first row of that type in the sub grid's row order.
     */
    private AbstractPWDataGridRow findRow(int rowType) {
        PWDataGrid subGrid = getOutputWidget();
        for (int i = 0; i < subGrid.getRowsCount(); i++) {
            if (subGrid.getRow(i).getRowType() == rowType) {
                return subGrid.getRow(i);
            }
        }
        return null;
    }

    /**
     * A row under the parent row holding blank copies of the parent's cells.
     */
    private AbstractPWGridRow blankRow(PWDataGrid parentOutputGrid, AbstractPWGridRow parentOutputRow, int parentCellCount) {
        AbstractPWDataGridRow row = (AbstractPWDataGridRow) parentOutputRow.copy();
        // Height and cell heights start at zero; appendCells then raises them to the sub row's
        // height.
        row.setHeight(0);
        for (int i = 0; i < parentCellCount; i++) {
            AbstractPWGridCell cell = parentOutputRow.getCell(i);
            AbstractPWGridCell blank = cell == null ? null : (AbstractPWGridCell) cell.copy();
            if (blank != null) {
                blank.setOutputText("");
                blank.getChildren().clear();
                blank.setRectangle(new Rectangle(cell.getRectangle().width, 0));
            }
            // Null parent cells are kept as null, so the column positions still line up.
            row.addCell(blank);
        }
        // The row is output at once, so it follows the rows already output for this parent row.
        parentOutputGrid.outputRow(row);
        return row;
    }

    private void appendCells(PWDataGrid parentOutputGrid, AbstractPWGridRow target, AbstractPWDataGridRow subRow, GridDataVisitor visitor) {
        PWDataGrid subGrid = getOutputWidget();
        int oldHeight = target.getHeight();
        // Example: a parent row 30 high with a sub row 45 high gives 45.
        int height = Math.max(oldHeight, subRow.getHeight());
        int cellCount = subRow.getCellCount();
        for (int j = 0; j < cellCount; j++) {
            // The design cell is copied, so filling it in leaves the sub grid's template
            // untouched.
            AbstractPWGridCell cell = (AbstractPWGridCell) subRow.getCell(j).copy();
            String text = "";
            ACellValue cellValue = cell.getCellValue();
            String ds = cell.getDatasource();
            // A cell without data source shows fixed text only; a bound cell whose value is not a
            // field stays blank.
            if (StringUtils.isBlank(ds)) {
                if (cellValue instanceof CellValueText) {
                    text = ((CellValueText) cellValue).getValue();
                }
            } else if (cellValue instanceof CellValueField) {
                Field value = visitor.getFieldVal(ds, (CellValueField) cellValue);
                if (value != null) {
                    // The value is formatted by the cell's runner, which is cast to TextRunner.
                    text = ((TextRunner) cell.getRunner()).formatOutputValue(value).toString();
                }
            }
            cell.setOutputText(text);
            cell.setSubCell(true);
            cell.setRowIndex(subRow.getRowIndex());
            // The width comes from the sub grid column at the same index as the cell.
            cell.setRectangle(new Rectangle(subGrid.getColumn(j).getWidth(), height));
            target.addCell(cell);
        }
        int count = target.getCellCount();
        // All cells of the row, the parent's included, are stretched so the row has one height.
        for (int i = 0; i < count; i++) {
            AbstractPWGridCell cell = target.getCell(i);
            if (cell != null) {
                cell.adjustHeight(height);
            }
        }
        target.setHeight(height);
        int max = parentOutputGrid.getContext().getMaxHeightToAdjust();
        // The remaining adjustable height shrinks by the row's growth; in the example 45 - 30
        // takes 15 off.
        parentOutputGrid.getContext().setMaxHeightToAdjust(max - (height - oldHeight));
    }
}
