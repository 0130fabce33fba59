package kd.bos.print.core.model.widget.grid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.datagrid.context.GridExecuteContext;

/**
 * A grid of design rows and columns with merge blocks keyed "top_left". While it runs, the rows
 * printed on the current page are collected as output rows; the design row being worked on is
 * given by the row cursor of its execution context.
 */
public abstract class AbstractPWGrid<R extends AbstractPWGridRow, C extends AbstractPWGridColumn> extends AbstractPrintWidget {

    private static final long serialVersionUID = 1L;

    protected List<R> rows = new ArrayList<>();

    protected List<C> columns = new ArrayList<>();

    /**
     * A LinkedHashMap keeps the blocks in the order they were added.
     */
    private Map<String, MergeBlock> mergeBlocks = new LinkedHashMap<>();

    /**
     * Transient, so it can be null after deserialization. Read it through getOutputRows, which
     * creates it again.
     */
    private transient List<R> outputRows = new ArrayList<>();

    /**
     * Null until it is first asked for. It then holds a snapshot of columns, so columns added
     * later are not in it.
     */
    private transient List<C> outputColumns;

    private int gridBorderType;

    private boolean wholeRowPage;

    private boolean notBlankRow;

    /**
     * Creates a row of the given type with one cell per column and puts it at rowIndex.
     */
    protected abstract R createRow(int type, int rowIndex);

    public abstract C addColumn();

    public abstract C insertColumn(int columnIndex);

    public R addRow(int type) {
        // The new row goes at the end.
        return createRow(type, rows.size());
    }

    public R insertRow(int type, int rowIndex) {
        return createRow(type, rowIndex);
    }

    public void delRow(int rowIndex) {
        // The remaining rows are renumbered so each row index equals its list position. Merge
        // blocks are left as they are.
        rows.remove(rowIndex);
        resetRowIndex();
    }

    public void delColumn(int columnIndex) {
        // Cells are removed by position in every row, so cell i stays under column i.
        columns.remove(columnIndex);
        for (R row : rows) {
            row.removeCell(columnIndex);
        }
    }

    /**
     * The row at rowIndex, or null outside the grid.
     */
    public R getRow(int rowIndex) {
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            return null;
        }
        return rows.get(rowIndex);
    }

    public int getRowsCount() {
        return rows.size();
    }

    /**
     * The column at columnIndex, or null outside the grid.
     */
    public C getColumn(int columnIndex) {
        if (columnIndex < 0 || columnIndex >= columns.size()) {
            return null;
        }
        return columns.get(columnIndex);
    }

    public int getColumnCount() {
        return columns.size();
    }

    /**
     * Numbers the rows (and their cells) by their place in the grid.
     */
    public void resetRowIndex() {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setRowIndex(i);
        }
    }

    public Map<String, MergeBlock> getMergeBlocks() {
        return mergeBlocks;
    }

    /**
     * Adds a printed row to the rows of the current page.
     */
    public void outputRow(R row) {
        getOutputRows().add(row);
    }

    public List<R> getOutputRows() {
        // Created again when it is missing, e.g. after deserialization.
        if (outputRows == null) {
            outputRows = new ArrayList<>();
        }
        return outputRows;
    }

    public R getOutputRow(int index) {
        return getOutputRows().get(index);
    }

    /**
     * The columns whose cells are printed: all columns, unless the list was emptied for a copy
     * that only shows the grid's frame.
     */
    public List<C> getOutputColumns() {
        if (outputColumns == null) {
            outputColumns = new ArrayList<>(columns);
        }
        return outputColumns;
    }

    public int getRowCursor() {
        // The cursor lives in the execution context, so the grid and any rows given the same
        // context move one cursor.
        return getContext().getRowCursor();
    }

    public void setRowCursor(int rowCursor) {
        getContext().setRowCursor(rowCursor);
    }

    public void addRowCursor() {
        getContext().setRowCursor(getContext().getRowCursor() + 1);
    }

    public int getGridBorderType() {
        return gridBorderType;
    }

    public void setGridBorderType(int gridBorderType) {
        this.gridBorderType = gridBorderType;
    }

    /**
     * Whether rows that do not fit are moved whole to the next page instead of being cut.
     */
    public boolean isWholeRowPage() {
        return wholeRowPage;
    }

    public void setWholeRowPage(boolean wholeRowPage) {
        this.wholeRowPage = wholeRowPage;
    }

    /**
     * Whether rows without any text are left out.
     */
    public boolean isNotBlankRow() {
        return notBlankRow;
    }

    public void setNotBlankRow(boolean notBlankRow) {
        this.notBlankRow = notBlankRow;
    }

    @Override
    public GridExecuteContext getContext() {
        // Created on first use.
        if (_executeContext == null) {
            _executeContext = new GridExecuteContext();
        }
        return (GridExecuteContext) _executeContext;
    }

    /**
     * The copy shares the design rows, columns and merge blocks and starts with no output rows;
     * it prints the columns the grid prints.
     */
    @Override
    @SuppressWarnings("unchecked")
    public IPrintWidget copy() {
        AbstractPWGrid<R, C> output = (AbstractPWGrid<R, C>) super.copy();
        // Shared, not copied, so design changes made through the copy show in the original.
        output.rows = rows;
        output.columns = columns;
        output.mergeBlocks = mergeBlocks;
        // The copy gets its own list of printed columns, so emptying it leaves the original's list
        // alone. A null list stays null and is built on first use.
        output.outputColumns = outputColumns == null ? null : new ArrayList<>(outputColumns);
        output.gridBorderType = gridBorderType;
        output.wholeRowPage = wholeRowPage;
        output.notBlankRow = notBlankRow;
        return output;
    }
}
