/*
 * Extends the layout grid with settings for a data-bound standard grid: the data source,
 * row-fixing and blank-row flags, ids of child grids, a filter, and sorting. Sorting is kept
 * twice, as text and as a list of SortSetting. The list field carries a SPECIAL ControlField
 * annotation targeting SortSetting, whose static toObject turns a raw JSON array into such a list.
 * SubDataGrid inherits all of these settings. Each accessor stores or returns the reference it is
 * given directly, with no validation or copying.
 */
package kd.bos.print.api.metedata.control.grid.datagrid;

import java.util.List;

import kd.bos.print.api.metedata.control.ControlField;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid;
import kd.bos.print.api.metedata.control.prop.SortSetting;

/**
 * 标准分录
 * 
 * 
 */
public class DataGrid extends LayoutGrid {
	
	/**
	 * 绑定数据源
	 */
	private String dataSource;
	
	/**
	 * Display text kept beside dataSource; it is not derived from dataSource here, so the two can
	 * disagree if only one is set.
	 */
	private String dataSourceText;

	/**
	 * 行固定单页
	 */
	private boolean fixedRowAtPage;
	
	/**
	 * 固定行数
	 */
	private int fixedRowCount;
	
	/**
	 * 常规行单页所有
	 */
	private boolean normalRowEveryPage;
	
	/**
	 * 非空行打印
	 */
	private boolean notBlankRow;

	/**
	 * 子表标准分录控件ID
	 */
	private List<String>  subGridId;
	
	/**
	 * 分录排序设置
	 */
	private String sortSettingsText;
	
	/**
	 * Filter text and filter value are independent fields; setting one leaves the other unchanged.
	 */
	private String filterSettingText;

    private String filterSettingValue;

    /**
     * 分录排序设置
     */
    @ControlField(type = ControlField.Type.SPECIAL, target = SortSetting.class)
	private List<SortSetting> sortSettings;

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getDataSourceText() {
		return dataSourceText;
	}

	public void setDataSourceText(String dataSourceText) {
		this.dataSourceText = dataSourceText;
	}

	public boolean isFixedRowAtPage() {
		return fixedRowAtPage;
	}

	public void setFixedRowAtPage(boolean fixedRowAtPage) {
		this.fixedRowAtPage = fixedRowAtPage;
	}

	/**
	 * The int defaults to 0 when never set, and there is no range check, so a negative count is
	 * stored as given.
	 */
	public int getFixedRowCount() {
		return fixedRowCount;
	}

	public void setFixedRowCount(int fixedRowCount) {
		this.fixedRowCount = fixedRowCount;
	}

	public boolean isNormalRowEveryPage() {
		return normalRowEveryPage;
	}

	public void setNormalRowEveryPage(boolean normalRowEveryPage) {
		this.normalRowEveryPage = normalRowEveryPage;
	}

	public boolean isNotBlankRow() {
		return notBlankRow;
	}

	public void setNotBlankRow(boolean notBlankRow) {
		this.notBlankRow = notBlankRow;
	}

	/**
	 * Returns the stored list itself, or null if it was never set, so changes made by a caller
	 * affect this grid.
	 */
	public List<String> getSubGridId() {
		return subGridId;
	}

	public void setSubGridId(List<String> subGridId) {
		this.subGridId = subGridId;
	}

	/**
	 * May be null until set. It is not rebuilt from sortSettingsText, so keeping the list and the
	 * text consistent is up to whoever sets them.
	 */
	public List<SortSetting> getSortSettings() {
		return sortSettings;
	}

	public void setSortSettings(List<SortSetting> sortSettings) {
		this.sortSettings = sortSettings;
	}

	public String getSortSettingsText() {
		return sortSettingsText;
	}

	public void setSortSettingsText(String sortSettingsText) {
		this.sortSettingsText = sortSettingsText;
	}

	public String getFilterSettingText() {
		return filterSettingText;
	}

	public void setFilterSettingText(String filterSettingText) {
		this.filterSettingText = filterSettingText;
	}

	public String getFilterSettingValue() {
		return filterSettingValue;
	}

	public void setFilterSettingValue(String filterSettingValue) {
		this.filterSettingValue = filterSettingValue;
	}
	
	

}
