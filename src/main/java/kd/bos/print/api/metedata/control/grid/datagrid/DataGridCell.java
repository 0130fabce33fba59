/*
 * Adds two settings to a layout grid cell, a statistic-type string and a flag for merging summary
 * cells, which default to null and false.
 */
package kd.bos.print.api.metedata.control.grid.datagrid;

import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridCell;

/**
 * 标准分录列
 * 
 */
public class DataGridCell extends LayoutGridCell {
	
	/**
	 * 统计方式
	 */
	private String statType;
	
	/**
	 * 合计合并单元格
	 */
	private boolean mergeSummary;

	/**
	 * Any string is accepted; no set of allowed statistic types is checked here.
	 */
	public String getStatType() {
		return statType;
	}

	public void setStatType(String statType) {
		this.statType = statType;
	}

	public boolean isMergeSummary() {
		return mergeSummary;
	}

	public void setMergeSummary(boolean mergeSummary) {
		this.mergeSummary = mergeSummary;
	}
}
