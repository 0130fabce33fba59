/*
 * Holds print settings for a card-style grid on top of the inherited layout-grid properties: a
 * bound data source with its display text, a spacing value, a page-print flag, and a filter kept
 * as both text and value. Every member is a plain getter/setter pair with no checks, so null and
 * any number pass through unchanged.
 */
package kd.bos.print.api.metedata.control.grid.cardgrid;

import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid;

/**
 * 卡片分录
 * 
 */
public class CardGrid extends LayoutGrid {

	private String dataSource;

	private String dataSourceText;

	/**
	 * This is a boxed Integer, so an unset spacing stays null rather than 0, and callers must
	 * handle null before unboxing.
	 */
	private Integer spacing;

	private boolean pagePrint;

	/**
	 * This is paired with filterSettingValue, but the two are stored separately and nothing here
	 * keeps them in step.
	 */
	private String filterSettingText;

	private String filterSettingValue;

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

	public Integer getSpacing() {
		return spacing;
	}

	public void setSpacing(Integer spacing) {
		this.spacing = spacing;
	}

	public boolean isPagePrint() {
		return pagePrint;
	}

	public void setPagePrint(boolean pagePrint) {
		this.pagePrint = pagePrint;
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
