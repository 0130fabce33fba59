package kd.bos.print.core.model.widget.grid.datagrid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;

/**
 * A grid over the rows of a data source: title rows, a detail row repeated for each data row,
 * group and statistics rows. It may hold sub grids printed under ("bottom") or beside ("right")
 * each detail row, and may print a fixed number of detail rows per page.
 */
public class PWDataGrid extends AbstractPWGrid<AbstractPWDataGridRow, PWDataGridColumn> {

    private static final long serialVersionUID = 1L;

    private String datasource;

    private boolean fixedRowAtPage;

    private int fixedRowCount;

    private boolean titleRowEveryPage;

    private boolean subGrid;

    private String subGridDirection;

    private List<PWDataGrid> subDataGrids = new ArrayList<>();

    /**
     * Type 1 gives a title row, 2 the detail row, 3 a statistics row, 4 a group row.
     */
    @Override
    protected AbstractPWDataGridRow createRow(int type, int rowIndex) {
        AbstractPWDataGridRow row;
        // Any other type, including 1 and 3, becomes a normal row of that type.
        if (type == 2) {
            row = new PWDetailRow();
        } else if (type == 4) {
            row = new PWGroupRow();
        } else {
            row = new PWNormalRow(type);
        }
        int columnCount = getColumnCount();
        // One cell per existing column, so the new row lines up with the grid.
        for (int i = 0; i < columnCount; i++) {
            row.addCell(new PWDataGridCell());
        }
        // rowIndex may run from 0 to the row count; a larger index throws
        // IndexOutOfBoundsException. All rows are renumbered after the insert.
        rows.add(rowIndex, row);
        resetRowIndex();
        return row;
    }

    /**
     * Every row gets a cell for the new column.
     */
    @Override
    public PWDataGridColumn addColumn() {
        return insertColumn(getColumnCount());
    }

    @Override
    public PWDataGridColumn insertColumn(int columnIndex) {
        PWDataGridColumn column = new PWDataGridColumn();
        // columnIndex may run from 0 to the column count. The column and the cells go in at the
        // same position, so cell i stays under column i.
        columns.add(columnIndex, column);
        for (AbstractPWDataGridRow row : rows) {
            PWDataGridCell cell = new PWDataGridCell();
            // The new cell takes its row's index because it is not added through setRowIndex.
            cell.setRowIndex(row.getRowIndex());
            row.insertCell(columnIndex, cell);
        }
        return column;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    /**
     * Whether each page prints a fixed number of detail rows, filling up with empty rows.
     */
    public boolean isFixedRowAtPage() {
        return fixedRowAtPage;
    }

    public void setFixedRowAtPage(boolean fixedRowAtPage) {
        this.fixedRowAtPage = fixedRowAtPage;
    }

    public int getFixedRowCount() {
        return fixedRowCount;
    }

    public void setFixedRowCount(int fixedRowCount) {
        this.fixedRowCount = fixedRowCount;
    }

    public boolean isTitleRowEveryPage() {
        return titleRowEveryPage;
    }

    public void setTitleRowEveryPage(boolean titleRowEveryPage) {
        this.titleRowEveryPage = titleRowEveryPage;
    }

    /**
     * True for a grid that is the sub grid of another.
     */
    public boolean isSubGrid() {
        return subGrid;
    }

    public void setSubGrid(boolean subGrid) {
        this.subGrid = subGrid;
    }

    /**
     * "bottom" or "right" of the parent grid's detail row.
     */
    public String getSubGridDirection() {
        return subGridDirection;
    }

    public void setSubGridDirection(String subGridDirection) {
        this.subGridDirection = subGridDirection;
    }

    public List<PWDataGrid> getSubDataGrids() {
        return subDataGrids;
    }

    public void setSubDataGrids(List<PWDataGrid> subDataGrids) {
        this.subDataGrids = subDataGrids;
    }

    @Override
    public IPrintWidget copy() {
        PWDataGrid output = (PWDataGrid) super.copy();
        output.setDatasource(datasource);
        output.setFixedRowAtPage(fixedRowAtPage);
        output.setFixedRowCount(fixedRowCount);
        output.setTitleRowEveryPage(titleRowEveryPage);
        output.setSubGrid(subGrid);
        output.setSubGridDirection(subGridDirection);
        // The copy shares the sub grid list and the grids in it.
        output.setSubDataGrids(subDataGrids);
        return output;
    }
}
