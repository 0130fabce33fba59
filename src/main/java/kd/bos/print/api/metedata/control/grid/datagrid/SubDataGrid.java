/*
 * Records the parent grid's id and a direction string for how the child grid is shown; every other
 * data-grid setting is inherited from DataGrid unchanged.
 */
package kd.bos.print.api.metedata.control.grid.datagrid;

public class SubDataGrid extends DataGrid{

	/**
	 * 父分录控件ID
	 */
	private String parentGridId;

	/**
	 * 子表分录控件显示方式
	 */
	private String subGridDirection;

	public String getParentGridId() {
		return parentGridId;
	}

	public void setParentGridId(String parentGridId) {
		this.parentGridId = parentGridId;
	}

	public String getSubGridDirection() {
		return subGridDirection;
	}

	public void setSubGridDirection(String subGridDirection) {
		this.subGridDirection = subGridDirection;
	}
	
}
