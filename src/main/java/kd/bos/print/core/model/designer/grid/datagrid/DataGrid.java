/*
 * Describes a data-bound print grid: it holds flags that steer paging (fixed title rows per page,
 * a fixed row count, blank-row suppression, automatic row height), the data source name, and an
 * optional list of child grids with a direction string. Rows, cells and columns come from
 * DataGridFactory through getGridsFactory. getFeatHeight sums each row's height multiplied by the
 * number of times that row is drawn.
 */
package kd.bos.print.core.model.designer.grid.datagrid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.model.IDatasourceSupport;
import kd.bos.print.core.model.designer.grid.AbstractGrid;
import kd.bos.print.core.model.designer.grid.AbstractRow;

public class DataGrid extends AbstractGrid implements IDatasourceSupport {

	/**
	 * 记录当前DataGrid是否是一个子表格
	 */
	private boolean isSubGridField = false;

	/**
	 * 页与页之间保持标题行并在页末输出过往结果行标记 
	 */
	private boolean fixedRowAtPage;

	/**
	 * 固定行数 
	 *
	 * 0:每页报表类型.显示固定标题行和分组总计行: 每页都显示固定标题行和分组总计行,页行数根据页长度而定.
	 * >0:每页固定行数.（需要选择显示固定标题行和分组总计行):当页长度不够显示传入行,则自动增加页数.如果当页末没有打满行,则打印空行至固定行数
	 */
	private int fixedRowCount;

	/**
	 * 根据列宽自动调整行高
	 */
	private boolean autoAdjustHeight;

	private boolean normalRowEveryPage;

	/**
	 * 不打印空白行:如果当前行无数据时,不打印到终端上.
	 */
	private boolean notBlankRow;

	private String datasource;
	
	/** 子表格列表 */
	private List<DataGrid> subDataGrids;

	private String subGridDirection;
	
	public void setDatasource(String ds) {
		this.datasource = ds;
	}

	public String getDatasource() {
		return this.datasource;
	}

	public boolean isNormalRowEveryPage() {
		return normalRowEveryPage;
	}

	public void setNormalRowEveryPage(boolean normalRowEveryPage) {
		this.normalRowEveryPage = normalRowEveryPage;
	}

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

	public boolean isAutoAdjustHeight() {
		return autoAdjustHeight;
	}

	public void setAutoAdjustHeight(boolean autoAdjustHeight) {
		this.autoAdjustHeight = autoAdjustHeight;
	}

	public boolean isNotBlankRow() {
		return notBlankRow;
	}

	public void setNotBlankRow(boolean notBlankRow) {
		this.notBlankRow = notBlankRow;
	}

	public boolean isSubGrid() {
		return isSubGridField;
	}

	public void setSubGrid(boolean isSubGrid) {
		this.isSubGridField = isSubGrid;
	}

	/**
	 * New data grids start out printable through the inherited setPrint(true).
	 */
	public DataGrid() {
		setPrint(true);
	}

	public String getType() {
		return "DataGrid";
	}

	public int getHeightLom() {
		return super.getHeightLom();
	}

	/**
	 * Sums rows from index 0 up to, but not including, getRowsCount(), so an empty grid gives 0.
	 */
	public int getFeatHeight() {
		return addRowHeight(0, getRowsCount());
	}

	private int addRowHeight(int fromIdx, int toIdx) {
		int h = 0;
		for (int i = fromIdx; i < toIdx; i++) {
			AbstractRow row = getRow(i);
			// Each row counts once per drawing, so a row 20 high that is drawn 3 times adds 60 to
			// the total.
			h += row.getFeatHeight() * getRowDrawingTimes(row);
		}
		return h;
	}

	/**
	 * A new DataGridFactory is returned on each call, so the base grid's rows, cells and columns
	 * are the data-grid kinds made there.
	 */
	protected IGridsFactory getGridsFactory() {
		return DataGridFactory.getPrintDataGridFactory();
	}

	/**
	 * Stays null until the first addSubDataGrid call, so callers must handle the null case.
	 */
	public List<DataGrid> getSubDataGrids() {
		return subDataGrids;
	}

	/**
	 * Creates the list on the first add; duplicates and nulls are appended as given, with no
	 * check.
	 */
	public void addSubDataGrid(DataGrid subDataGrid) {
		if (subDataGrids == null) {
			subDataGrids = new ArrayList<DataGrid>();
		}
		subDataGrids.add(subDataGrid);
	}

    public String getSubGridDirection() {
 		return subGridDirection;
 	}

 	public void setSubGridDirection(String subGridDirection) {
		this.subGridDirection = subGridDirection;
	}

}
