/*
 * A layout grid whose rows and columns stay rectangular: each new row is built with one cell per
 * existing column, and adding or inserting a column adds or inserts a cell at the same index in
 * every row.
 */
package kd.bos.print.core.model.widget.grid.layoutgrid;

import kd.bos.print.core.model.widget.grid.AbstractPWGrid;

public class PWLayoutGrid extends AbstractPWGrid<PWLayoutGridRow, PWLayoutGridColumn>
{
	@Override
	protected PWLayoutGridRow createRow(final int type, final int rowIndex)
	{
		PWLayoutGridRow row = new PWLayoutGridRow(getColumnCount());
		rows.add(row);
		resetRowIndex();
		return row;
	}

	@Override
	public PWLayoutGridColumn addColumn()
	{
		PWLayoutGridColumn col = new PWLayoutGridColumn();
		columns.add(col);
		int c = getRowsCount();
		for( int i = 0; i < c; i++ )
		{
			PWLayoutGridRow row = getRow(i);
			row.addCell();
		}
		return col;
	}

	@Override
	public PWLayoutGridColumn insertColumn(int columnIndex)
	{
		PWLayoutGridColumn col = new PWLayoutGridColumn();
		columns.add(columnIndex, col);
		int c = getRowsCount();
		for( int i = 0; i < c; i++ )
		{
			PWLayoutGridRow row = getRow(i);
			row.insertCell(columnIndex);
		}
		return col;
	}
}
