/*
 * Lays out and paints a grid of style cells. Row heights and column widths are summed into
 * offsets; each non-null cell is given bounds from those offsets and painted through a graphics
 * copy moved to its corner. A merge block widens the bounds of its top-left cell to cover the
 * block, and the other cells inside the block are skipped. In grid mode, light grey lines for
 * every row and column edge are drawn before the cells.
 */
package kd.bos.print.core.model.ui.component;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid of style cells with row heights, column widths and merged blocks. A merged block is
 * painted by the cell at its top-left corner over the whole block; the cells it covers are not
 * painted.
 */
public class TableCell extends PainterCell {

	private StyleCell[][] cells;

	/**
	 * paintSelf reads this by row index up to cells.length and loops columns by columns.length, so
	 * arrays given to setRows and setColumns must match the cell grid's dimensions.
	 */
	private float[] rows;

	private float[] columns;

	private boolean isGrid;

	/**
	 * Holds MergeBlock objects; getMerges returns this same list, so adding to it affects
	 * painting.
	 */
	private List merges = new ArrayList();

	/**
	 * A merged block, from (row, col) to (row2, col2), both corners included.
	 */
	public static class MergeBlock {

		private int row;
		private int col;
		private int row2;
		private int col2;

		public MergeBlock(int row, int col, int row2, int col2) {
			this.row = row;
			this.col = col;
			this.row2 = row2;
			this.col2 = col2;
		}

		public int getRow() {
			return row;
		}

		public int getCol() {
			return col;
		}

		public int getRow2() {
			return row2;
		}

		public int getCol2() {
			return col2;
		}

		/**
		 * Both corners are inclusive.
		 */
		boolean contains(int r, int c) {
			return r >= row && r <= row2 && c >= col && c <= col2;
		}
	}

	public TableCell(int rowCount, int columnCount) {
		super();
		cells = new StyleCell[rowCount][columnCount];
		rows = new float[rowCount];
		columns = new float[columnCount];
	}

	public int getRowCount() {
		return cells.length;
	}

	public int getcolumnCount() {
		return columns.length;
	}

	public float[] getRows() {
		return rows;
	}

	public void setRows(float[] rows) {
		this.rows = rows;
	}

	public float[] getColumns() {
		return columns;
	}

	public void setColumns(float[] columns) {
		this.columns = columns;
	}

	public boolean isGrid() {
		return isGrid;
	}

	public void setGrid(boolean isGrid) {
		this.isGrid = isGrid;
	}

	public IPainter getCell(int row, int col) {
		return cells[row][col];
	}

	public void setValue(int row, int col, StyleCell cell) {
		cells[row][col] = cell;
	}

	public void addMerge(int row, int col, int row2, int col2) {
		merges.add(new MergeBlock(row, col, row2, col2));
	}

	public List getMerges() {
		return merges;
	}

	/**
	 * Sums from inclusive to exclusive, so sum(rows, 0, i) is the top of row i: with heights {20,
	 * 30, 25}, row 2 starts at 50.
	 */
	private static float sum(float[] sizes, int from, int to) {
		float s = 0;
		for (int i = from; i < to; i++) {
			s += sizes[i];
		}
		return s;
	}

	/**
	 * Linear search in insertion order; when blocks overlap, the first added block containing the
	 * cell wins.
	 */
	private MergeBlock findMerge(int r, int c) {
		for (int i = 0; i < merges.size(); i++) {
			MergeBlock block = (MergeBlock) merges.get(i);
			if (block.contains(r, c)) {
				return block;
			}
		}
		return null;
	}

	@Override
	protected void paintSelf(Graphics g, PainterInfo info) {
		Graphics2D g2 = (Graphics2D) g;
		if (isGrid) {
			Color old = g2.getColor();
			g2.setColor(Color.LIGHT_GRAY);
			float tableWidth = sum(columns, 0, columns.length);
			float tableHeight = sum(rows, 0, rows.length);
			// Uses <= so n rows give n + 1 lines, including the bottom edge.
			for (int i = 0; i <= rows.length; i++) {
				float lineY = sum(rows, 0, i);
				g2.draw(new Line2D.Float(0, lineY, tableWidth, lineY));
			}
			for (int j = 0; j <= columns.length; j++) {
				float lineX = sum(columns, 0, j);
				g2.draw(new Line2D.Float(lineX, 0, lineX, tableHeight));
			}
			g2.setColor(old);
		}
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < columns.length; j++) {
				StyleCell cell = cells[i][j];
				if (cell == null) {
					continue;
				}
				int lastRow = i;
				int lastCol = j;
				MergeBlock block = findMerge(i, j);
				if (block != null) {
					// Covered cells are skipped, so only the anchor paints the block; if the
					// anchor cell is null, nothing in the block is painted.
					if (block.getRow() != i || block.getCol() != j) {
						continue;
					}
					lastRow = block.getRow2();
					lastCol = block.getCol2();
				}
				// Bounds are recomputed on every paint: with widths {40, 60, 50}, heights {20, 30}
				// and a block (0,1)-(1,2), the cell at (0,1) gets x 40, y 0, width 110, height 50.
				cell.setPainterBounds(sum(columns, 0, j), sum(rows, 0, i), sum(columns, j, lastCol + 1),
						sum(rows, i, lastRow + 1));
				// The translated copy lets the cell paint from its own origin, and disposing it
				// keeps the translation off the table's graphics.
				Graphics2D cg = (Graphics2D) g2.create();
				cg.translate(cell.getX(), cell.getY());
				cell.painting(cg, info);
				cg.dispose();
			}
		}
	}
}
