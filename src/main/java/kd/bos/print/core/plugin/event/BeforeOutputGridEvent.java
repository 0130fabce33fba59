/*
 * Lets plugin code reshape a print grid just before it is output: it can add, insert or delete
 * columns and rows, register merge blocks, and measure the free space to the right of and below
 * the grid in its container. Each edit goes through the wrapped grid widget. New cells take their
 * style from a neighbouring column or row, so they match the cells beside them. When the last
 * column or row is deleted, its right or bottom border moves to the new edge. Cell and row reads
 * go through a PWGridBo built once from the same widget.
 */
package kd.bos.print.core.plugin.event;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridColumn;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.MergeType;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.plugin.event.bo.PWGridBo;
import kd.bos.print.core.plugin.event.bo.PWGridCellBo;
import kd.bos.print.core.plugin.event.bo.PWGridRowBo;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BeforeOutputGridEvent extends BeforeOutputWidgetEvent<AbstractPWGrid> {

	/**
	 * Built once in the constructor over the same widget, so the getCell, getRowCell and
	 * getColCell views reflect later structural edits only as far as PWGridBo reads the live
	 * widget.
	 */
	private PWGridBo gridBo;

	public BeforeOutputGridEvent(AbstractPWGrid widget) {
		super(widget);
		gridBo = new PWGridBo(widget);
	}

	public PWGridBo getGrid() {
		return gridBo;
	}

	@Override
	public String getWidgetKey() {
		return widget.getKey();
	}

	/**
	 * Measures the grid width by summing its column widths rather than using the rectangle's
	 * width. With a container of 800, x of 50 and columns of 200 and 300, the result is 800 - 50 -
	 * 500 = 250. A negative result means the columns run past the container edge.
	 */
	public int getRightSpace() {
		if (null == widget) {
			return -1;
		}
		Rectangle rectangle = widget.getRectangle();
		int x = rectangle.x;
		int columnCount = widget.getColumnCount();
		int widgetWidth = 0;
		for (int i = 0; i < columnCount; i++) {
			widgetWidth += widget.getColumn(i).getWidth();
		}
		int containerWidth = widget.getContext().getContainerWidth();
		int rightSpace = containerWidth - x - widgetWidth;
		return rightSpace;
	}

	/**
	 * Works like getRightSpace but vertically: it sums the row heights and subtracts them and the
	 * top y from the container height.
	 */
	public int getButtomSpace() {
		if (null == widget) {
			return -1;
		}
		Rectangle rectangle = widget.getRectangle();
		int y = rectangle.y;
		int rowsCount = widget.getRowsCount();
		int widgetHeight = 0;
		for (int i = 0; i < rowsCount; i++) {
			widgetHeight += widget.getRow(i).getHeight();
		}
		int containerHeight = widget.getContext().getContainerHeight();
		int buttomSpace = containerHeight - y - widgetHeight;
		return buttomSpace;
	}

	/**
	 * 添加列
	 *
	 * @param colWidth
	 *            列宽
	 */
	public List<PWGridCellBo> addColumn(int colWidth) {
		int columnCount = widget.getColumnCount();
		return insertColumn(columnCount, colWidth);
	}

	/**
	 * 插入列
	 *
	 * @param index
	 *            列索引
	 * @param colWidth
	 *            列宽
	 */
	public List<PWGridCellBo> insertColumn(int index, int colWidth) {
		// The index may equal the column count, which appends the column, so addColumn is this
		// method called with the current count.
		int columnCount = widget.getColumnCount();
		if (index > columnCount || index < 0) {
			throw new PrintException("3", "index over exception,columnCount=" + columnCount);
		}

		// 添加列
		AbstractPWGridColumn pwGridColumn = widget.insertColumn(index);
		pwGridColumn.setWidth(colWidth);
		pwGridColumn.setPrintable(true);

		// 设置格子
		int rowsCount = widget.getRowsCount();
		// The count is read again after the insert so that it includes the new column. With 3
		// columns and an insert at index 3, the count becomes 4 and index 3 is the last column.
		columnCount = widget.getColumnCount();
		// 如果是新增最后一列，需要把之前最后一列的边框右边线设置为空
		boolean isLastColumn = false;
		if (index == columnCount - 1) {
			isLastColumn = true;
		}
		// An appended column copies its style from the column to its left. Otherwise it copies
		// from the column that was pushed to index + 1.
		List<PWGridCellBo> cellBOList = new ArrayList<>(rowsCount);
		for (int i = 0; i < rowsCount; i++) {
			AbstractPWGridCell cell = widget.getRow(i).getCell(index);
			// 获取上一列或者下一列的格式作为模板
			AbstractPWGridCell referCell = widget.getRow(i).getCell(isLastColumn ? index - 1 : index + 1);
			cell.setStyle(referCell.getStyle());
			cell.setPrintable(true);
			// The new cell already took the reference style, right border included, so the new
			// last column keeps the outer right border. The old last column loses its right border
			// so that no border is drawn between them.
			if (isLastColumn) {
				StyleAttributes newAttribute = referCell.getStyle().getNewAttribute();
				newAttribute.setBorderLineStyle(Styles.Position.RIGHT, LineStyle.NULL_LINE);
				referCell.setStyle(Styles.getStyle(newAttribute));
			}
			cellBOList.add(new PWGridCellBo(cell));
		}
		return cellBOList;
	}

	/**
	 * 删除列
	 *
	 * @param colIndex
	 *            列索引
	 */
	public void delColumn(int colIndex) {
		// Only a single-column grid is rejected here; the column index is passed to the widget
		// unchecked.
		int columnCount = widget.getColumnCount();
		if (columnCount == 1) {
			throw new PrintException("-1", "Grid is only one Column,Not support to delete.");
		}
		// 删除最后一列时，把其右边框移到新的最后一列
		if (colIndex == columnCount - 1) {
			int rowsCount = widget.getRowsCount();
			for (int i = 0; i < rowsCount; i++) {
				AbstractPWGridCell targetCell = widget.getRow(i).getCell(colIndex - 1);
				AbstractPWGridCell referCell = widget.getRow(i).getCell(colIndex);

				if (targetCell == null || referCell == null) {
					continue;
				}

				LineStyle tarRBorderStyle = targetCell.getStyle().getBorderLineStyle(Styles.Position.RIGHT);
				LineStyle refRBorderStyle = referCell.getStyle().getBorderLineStyle(Styles.Position.RIGHT);
				if (tarRBorderStyle == LineStyle.NULL_LINE && refRBorderStyle != LineStyle.NULL_LINE) {
					StyleAttributes newAttribute = targetCell.getStyle().getNewAttribute();
					newAttribute.setBorderLineStyle(Styles.Position.RIGHT, refRBorderStyle);
					targetCell.setStyle(Styles.getStyle(newAttribute));
				}
			}
		}
		widget.delColumn(colIndex);
	}

	/**
	 * 批量删除列
	 *
	 * @param colIndexs
	 *            列索引列表
	 */
	public void delColumns(List<Integer> colIndexs) {

		if (colIndexs == null || colIndexs.isEmpty()) {
			return;
		}
		// Duplicates are removed and the indexes are sorted from high to low, so deleting one
		// column never shifts an index still waiting to be deleted. For example, [1, 3, 1] becomes
		// [3, 1].
		colIndexs = colIndexs.stream().distinct().sorted(Comparator.reverseOrder()).collect(Collectors.toList());
		int columnCount = widget.getColumnCount();
		// 不允许删除全部列
		if (columnCount == 1) {
			throw new PrintException("-1", "Grid is only one Column,Not support to delete.");
		}
		// This is checked after duplicates are removed, so repeated indexes do not count toward
		// deleting every column.
		if (colIndexs.size() >= columnCount) {
			throw new PrintException("-1", "Grid is can not delete all column.");
		}

		int lastCol = columnCount - 1;
		boolean containLasCol = colIndexs.contains(lastCol);
		for (Integer colIndex : colIndexs) {
			if (colIndex == lastCol) {
				// 不处理最后一列
				continue;
			}
			widget.delColumn(colIndex);
		}
		if (containLasCol) {// 最后再删除最后一列，以处理右边框
			// The last column is deleted last, through delColumn, so its right border is carried
			// over. With 5 columns and indexes [4, 1], column 1 is deleted first, the old column 4
			// is now at index 3, and delColumn(3) moves its border.
			delColumn(widget.getColumnCount() - 1);
		}
	}

	/**
	 * 添加行
	 *
	 * @param rowHeight
	 *            行高
	 */
	public List<PWGridCellBo> addRow(int rowHeight) {
		PWGridRowBo pwGridRowBo = addGridRow(rowHeight);
		return pwGridRowBo.getRowCell();
	}

	/**
	 * 添加行
	 *
	 * @param rowHeight
	 *            行高
	 * @return PWGridRowBo
	 */
	public PWGridRowBo addGridRow(int rowHeight) {
		// 在末尾处增加一行
		int rowIndex = widget.getRowsCount();
		return insertGridRow(rowIndex, rowHeight);
	}

	/**
	 * 插入行
	 *
	 * @param index
	 *            行索引
	 * @param rowHeight
	 *            行高
	 */
	public List<PWGridCellBo> insertRow(int index, int rowHeight) {
		PWGridRowBo gridRowBo = insertGridRow(index, rowHeight);
		return gridRowBo.getRowCell();
	}

	/**
	 * 插入行
	 *
	 * @param index
	 *            行索引
	 * @param rowHeight
	 *            行高
	 * @return PWGridRowBo
	 */
	public PWGridRowBo insertGridRow(int index, int rowHeight) {
		// The grid must already have a row, because the new row copies its cell styles from a
		// neighbouring row.
		int rowCount = widget.getRowsCount();
		if (rowCount <= 0) {
			throw new PrintException("3", "DataGrid Rows is Zero.");
		}

		if (index > rowCount || index < 0) {
			throw new PrintException("3", "index over exception,rowCount=" + rowCount);
		}

		int detailRowIndex = -1;// 不存在

		// 查询是否存在 BodyRow 行,获取 DetailRow 行位置，
		PWDetailRow detailRow = findDetailRow(widget);
		if (detailRow != null) {
			detailRowIndex = detailRow.getRowIndex();
		}

		AbstractPWGridRow row = null;

		// In a data grid with a detail row, a position after that row is inserted with row kind 3,
		// and any other position with kind 1. With the detail row at 2, index 3 uses 3 and index 2
		// uses 1.
		if (detailRowIndex != -1 && index > detailRowIndex) {
			// 插入
			row = widget.insertRow(3, index);
		} else {
			// 插入
			row = widget.insertRow(1, index);
		}

		row.setId(DB.genStringId("noTable"));

		row.setPrintable(true);
		row.setHeight(rowHeight);

		// 设置格子
		rowCount = widget.getRowsCount();
		int cellCount = row.getCellCount();
		AbstractPWGridRow referRow = null;
		// An appended row copies from the row above it; otherwise it copies from the row pushed
		// down to index + 1. With 4 rows and an insert at 4, the count becomes 5 and row 3 is the
		// reference.
		if (index == rowCount - 1) {
			referRow = widget.getRow(index - 1);
		} else {
			referRow = widget.getRow(index + 1);
		}
		for (int i = 0; i < cellCount; i++) {
			AbstractPWGridCell cell = row.getCell(i);
			cell.setPrintable(true);
			// 因为新增行了，注意边框样式
			StyleAttributes newAttribute = referRow.getCell(i).getStyle().getNewAttribute();
			cell.setStyle(Styles.getStyle(newAttribute));
		}

		return new PWGridRowBo(row);
	}

	/**
	 * 删除行
	 *
	 * @param rowIndex
	 *            行索引
	 */
	public void delRow(int rowIndex) {
		// Mirrors delColumn for rows. When the last row is deleted, each cell in the row above
		// takes the deleted cell's bottom border if it has none of its own. This happens before
		// the delete, while both rows are still at their old indexes.
		int rowCount = widget.getRowsCount();
		int columnCount = widget.getColumnCount();
		// 删除最后一行时，把其下边框移到新的最后一行
		if (rowIndex == rowCount - 1) {
			AbstractPWGridRow referRow = widget.getRow(rowIndex);
			AbstractPWGridRow targetRow = widget.getRow(rowIndex - 1);
			for (int i = 0; i < columnCount; i++) {
				AbstractPWGridCell targetCell = targetRow.getCell(i);
				AbstractPWGridCell referCell = referRow.getCell(i);

				if (targetCell == null || referCell == null) {
					continue;
				}

				LineStyle tarRBorderStyle = targetCell.getStyle().getBorderLineStyle(Styles.Position.BOTTOM);
				LineStyle refRBorderStyle = referCell.getStyle().getBorderLineStyle(Styles.Position.BOTTOM);
				if (tarRBorderStyle == LineStyle.NULL_LINE && refRBorderStyle != LineStyle.NULL_LINE) {
					StyleAttributes newAttribute = targetCell.getStyle().getNewAttribute();
					newAttribute.setBorderLineStyle(Styles.Position.BOTTOM, refRBorderStyle);
					targetCell.setStyle(Styles.getStyle(newAttribute));
				}
			}
		}
		widget.delRow(rowIndex);
	}

	/**
	 * Returns the first PWDetailRow in the grid. A grid that is not a PWDataGrid always yields null.
	 */
	private PWDetailRow findDetailRow(AbstractPWGrid grid) {
		if (!(grid instanceof PWDataGrid)) {
			return null;
		}

		int rowCount = grid.getRowsCount();
		for (int i = 0; i < rowCount; i++) {
			AbstractPWGridRow row = widget.getRow(i);
			if (row instanceof PWDetailRow) {
				return (PWDetailRow) row;
			}
		}
		return null;
	}

	/**
	 * 添加合并块
	 *
	 * @param mergeBlock
	 *            合并块
	 */
	public void addMerge(MergeBlock mergeBlock) {
		// The block is stored under the key "top_left"; for example, top 2 and left 1 give "2_1".
		// A block with the same origin replaces the earlier one. The block is stored before the
		// rows are checked, so an exception from a detail row leaves the entry and any cells
		// already marked in place.
		Map<String, MergeBlock> mergeBlocks = widget.getMergeBlocks();
		int columnStart = mergeBlock.getLeft();
		int colunmEnd = mergeBlock.getRight();
		int rowStart = mergeBlock.getTop();
		int rowEnd = mergeBlock.getBottom();

		mergeBlocks.put(rowStart + "_" + columnStart, mergeBlock);

		int columnCount = widget.getColumnCount();
		int rowsCount = widget.getRowsCount();
		for (int rowIndex = rowStart; rowIndex <= rowEnd; rowIndex++) {
			for (int colIndex = columnStart; colIndex <= colunmEnd; colIndex++) {
				AbstractPWGridRow row = widget.getRow(rowIndex);
				if (row instanceof PWDetailRow) {
					// PWDetailRow 行不支持合并
					throw new PrintException("3", "PWDetailRow is unsupport to Merge");
				}
				AbstractPWGridCell cell = row.getCell(colIndex);
				Style style = cell.getStyle();
				// The top-left cell becomes the Merged origin and every other cell in the range
				// becomes BeMerged. All of them point to the same block.
				if (rowIndex == rowStart && colIndex == columnStart) {
					cell.setMergeType(MergeType.Merged);
					// 可能需要修改 border-right、border-bottom
					StyleAttributes newAttribute = null;
					// The origin cell draws the whole block, so it needs the block's outer
					// borders. If the block reaches the last column, the origin cell takes the
					// right border of the block's rightmost cell in its row, but only if it has
					// none of its own.
					if (colunmEnd == columnCount - 1) {// 需要修改 border-right
						LineStyle borderRLineStyle = style.getBorderLineStyle(Styles.Position.RIGHT);
						if (borderRLineStyle == LineStyle.NULL_LINE) {
							newAttribute = style.getNewAttribute();
							newAttribute.setBorderLineStyle(Styles.Position.RIGHT,
									row.getCell(colunmEnd).getStyle().getBorderLineStyle(Styles.Position.RIGHT));
							// 设置样式
							cell.setStyle(Styles.getStyle(newAttribute));
						}
						// The bottom border is only checked when the block also reaches the last
						// column. The same attribute object is reused, so a right border already
						// set is kept. The bottom border comes from the block's bottom-left cell.
						if (rowEnd == rowsCount - 1) {// 需要修改 border-bottom
							if (newAttribute == null) {
								newAttribute = style.getNewAttribute();
							}
							LineStyle borderBLineStyle = style.getBorderLineStyle(Styles.Position.BOTTOM);
							if (borderBLineStyle == LineStyle.NULL_LINE) {
								newAttribute.setBorderLineStyle(Styles.Position.BOTTOM,
										widget.getRow(rowEnd).getCell(columnStart).getStyle()
												.getBorderLineStyle(Styles.Position.BOTTOM));
								cell.setStyle(Styles.getStyle(newAttribute));
							}
						}
					}

				} else {
					cell.setMergeType(MergeType.BeMerged);
				}
				cell.setMergeBlock(mergeBlock);
			}
		}
	}

	/**
	 * These three readers delegate to gridBo and do no bounds checks of their own.
	 */
	public PWGridCellBo getCell(int rowIndex, int colIndex) {
		return gridBo.getCell(rowIndex, colIndex);
	}

	public List<PWGridCellBo> getRowCell(int rowIndex) {
		return gridBo.getRowCell(rowIndex);
	}

	public List<PWGridCellBo> getColCell(int colIndex) {
		return gridBo.getColCell(colIndex);
	}

}
