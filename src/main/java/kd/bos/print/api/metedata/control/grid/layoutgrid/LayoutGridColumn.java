/*
 * Describes one grid column as a Control with a localized width and an integer index. The index
 * defaults to 0 and is not checked against other columns, so duplicate indexes are stored as
 * given.
 */
package kd.bos.print.api.metedata.control.grid.layoutgrid;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.Control;

/**
 * 分录列
 * 
 * 
 */
public class LayoutGridColumn extends Control {

	/**
	 * 列宽
	 */
	private LocaleValue<Number> columnWidth;
	
	/**
	 * 列下标
	 */
	private int index;

	public LocaleValue<Number> getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(LocaleValue<Number> columnWidth) {
		this.columnWidth = columnWidth;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
}
