/*
 * Describes one grid row as a data-source-bound control with a localized height, an integer index
 * and a row-type string; DataGridRow builds on it. The index defaults to 0 and rowType to null.
 */
package kd.bos.print.api.metedata.control.grid.layoutgrid;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.BaseDsControl;

/**
 * 分录行
 * 
 * 
 */
public class LayoutGridRow extends BaseDsControl {

	/**
	 * 行高
	 */
	private LocaleValue<Number> rowHeight;
	
	/**
	 * 行索引
	 */
	private int index;
	
	/**
	 * This is a free string; no allowed row types are checked here.
	 */
	private String rowType;

	public String getRowType() {
		return rowType;
	}

	public void setRowType(String rowType) {
		this.rowType = rowType;
	}

	public LocaleValue<Number> getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(LocaleValue<Number> rowHeight) {
		this.rowHeight = rowHeight;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
