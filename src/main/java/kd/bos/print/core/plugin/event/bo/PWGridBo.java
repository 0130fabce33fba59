/*
 * Wraps a print grid model so event plugins can read its shape and change its cells through the
 * PWGridRowBo, PWGridColumnBo and PWGridCellBo wrappers it hands out. Every accessor delegates to
 * the one grid held in the field, so each wrapper works on that same model and nothing is cached
 * here. Rows of the grid are addressed by getRow, getCell, getRowCell and getColCell, while the
 * rows produced for output are reached through getOutputRows and getOutputCell, whose indexes
 * count output rows instead.
 */
package kd.bos.print.core.plugin.event.bo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridColumn;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.grid.datagrid.context.GridExecuteContext;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class PWGridBo {
	private AbstractPWGrid grid;

	@SdkInternal
	public PWGridBo(AbstractPWGrid grid) {
		this.grid = grid;
	}

	/**
	 * 获得列数
	 *
	 * @return
	 */
	public int getColumnCount() {
		return grid.getColumnCount();
	}

	/**
	 * 获得行数
	 *
	 * @return
	 */
	public int getRowCount() {
		return grid.getRowsCount();
	}

	/**
	 * 输出行数
	 * 
	 * @return
	 */
	public int getOutputRowCount() {
		// Counted from the grid's output row list, not from getRowsCount.
		return grid.getOutputRows().size();
	}

	/**
	 * 获取当前grid的迭代光标，没有上下文或迭代器时返回0
	 * 
	 * @return
	 */
	public int gridIterCursor() {
		// A grid without an execution context and a context without an iterator both report 0, so
		// 0 also stands for "not iterating".
		GridExecuteContext context = grid.getContext();
		if (context == null) {
			return 0;
		}
		PdIterator gridIterator = context.getGridIterator();
		if (gridIterator == null) {
			return 0;
		}
		return gridIterator.cursor();
	}

	public int getPageIndex() {
		// -1 marks a missing grid.
		if (this.grid == null) {
			return -1;
		}
		return this.grid.getPageIndex();
	}

	/**
	 * 判断当前表格是否为数据表格
	 *
	 * @return
	 */
	public boolean isDataGrid() {
		return grid instanceof PWDataGrid;
	}

	/**
	 * 如果是数据表格，当前表格的数据源
	 *
	 * @return
	 */
	public String getDataSource() {
		if (isDataGrid()) {
			PWDataGrid pwDataGrid = (PWDataGrid) grid;
			return pwDataGrid.getDatasource();
		}
		return null;
	}

	/**
	 * 获得数据行行号(0开始)
	 *
	 * @return
	 */
	public int getDataRowIndex() {
		// Scans rows in order and returns the index of the first PWDetailRow; e.g. rows title,
		// detail, stat give 1. Non-data grids and data grids without a detail row both give -1.
		if (!isDataGrid()) {
			return -1;
		}
		int rowsCount = grid.getRowsCount();
		for (int i = 0; i < rowsCount; i++) {
			if (grid.getRow(i) instanceof PWDetailRow) {
				return i;
			}
		}
		return -1;
	}

	public PWGridRowBo getRow(int rowIndex) {
		AbstractPWGridRow row = grid.getRow(rowIndex);
		// A missing row gives null instead of a wrapper, so callers must check the result.
		if (row == null) {
			return null;
		}
		return new PWGridRowBo(row);
	}

	public PWGridColumnBo getColumn(int colIndex) {
		AbstractPWGridColumn column = grid.getColumn(colIndex);
		if (column == null) {
			return null;
		}
		return new PWGridColumnBo(column);
	}

	/**
	 * 获得单元格
	 *
	 * @param rowIndex
	 * @param cellIndex
	 * @return
	 */
	public PWGridCellBo getCell(int rowIndex, int cellIndex) {
		// 获得行
		AbstractPWGridRow row = grid.getRow(rowIndex);
		// 获得单元格
		AbstractPWGridCell cell = row.getCell(cellIndex);
		// rowIndex must name an existing row, since only the cell is null-checked; a missing cell
		// gives null.
		if (cell == null) {
			return null;
		}
		PWGridCellBo pwGridCellBo = new PWGridCellBo(cell);
		return pwGridCellBo;
	}

	public List<PWGridCellBo> getRowCell(int rowIndex) {
		AbstractPWGridRow row = grid.getRow(rowIndex);
		int columnCount = grid.getColumnCount();
		List<PWGridCellBo> list = new ArrayList<PWGridCellBo>(columnCount);
		// Unlike getCell, empty slots are wrapped rather than skipped, so the list always has
		// getColumnCount entries, some of which may wrap null.
		for (int i = 0; i < columnCount; i++) {
			list.add(new PWGridCellBo(row.getCell(i)));
		}
		return list;
	}

	public List<PWGridCellBo> getColCell(int colIndex) {
		int rowsCount = grid.getRowsCount();
		// Example: with 4 columns, colIndex 5 throws on the first row with "colIndex=5,size=4"; a
		// grid with no rows returns an empty list without checking colIndex.
		List<PWGridCellBo> list = new ArrayList<PWGridCellBo>(rowsCount);

		for (int i = 0; i < rowsCount; i++) {
			AbstractPWGridCell cell = grid.getRow(i).getCell(colIndex);
			// A null cell is reported as out of bounds only when the column index is outside the
			// grid; an empty slot inside the grid is wrapped like in getRowCell.
			if (cell == null && (colIndex < 0 || colIndex >= grid.getColumnCount())) {
				throw new IndexOutOfBoundsException(
						String.format("colIndex=%s,size=%s", colIndex, grid.getColumnCount()));
			}
			list.add(new PWGridCellBo(cell));
		}
		return list;
	}

	/**
	 * 获取输出行列表
	 *
	 * @return
	 */
	public List<PWGridRowBo> getOutputRows() {
		List<AbstractPWGridRow> outputRows = grid.getOutputRows();
		List<PWGridRowBo> pwGridRowBos = new ArrayList<PWGridRowBo>(outputRows.size());
		// Each output row gets a fresh wrapper in the same order; the returned list is new, so
		// adding to or removing from it leaves the grid's output rows as they are.
		for (AbstractPWGridRow row : outputRows) {
			pwGridRowBos.add(new PWGridRowBo(row));
		}
		return pwGridRowBos;
	}

	/**
	 * 获取输出行的单元格
	 *
	 * @param rowIndex
	 * @param cellIndex
	 * @return
	 */
	public PWGridCellBo getOutputCell(int rowIndex, int cellIndex) {
		List<AbstractPWGridRow> outputRows = grid.getOutputRows();
		// rowIndex counts output rows; an index outside the output list makes List.get throw
		// IndexOutOfBoundsException, while a missing cell yields null.
		AbstractPWGridCell cell = outputRows.get(rowIndex).getCell(cellIndex);
		if (cell == null) {
			return null;
		}
		PWGridCellBo pwGridCellBo = new PWGridCellBo(cell);
		return pwGridCellBo;
	}

}
