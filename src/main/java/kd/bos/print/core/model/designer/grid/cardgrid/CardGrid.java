/*
 * Holds the settings of a card-style grid on top of a layout grid: the bound data source name and
 * its display text, the spacing between cards and a page-print flag, all set and read through
 * plain accessors, while getType names the grid with a fixed string.
 */
package kd.bos.print.core.model.designer.grid.cardgrid;

import kd.bos.print.core.model.IDatasourceSupport;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid;

public class CardGrid extends LayoutGrid implements IDatasourceSupport {

	private String dataSource;

	private String dataSourceText;

	/**
	 * 以下是卡片打印的几个属性值
	 */
	private Integer spacing;

	private boolean pagePrint;

	public CardGrid() {
	}

	/**
	 * Returns null until setSpacing is called, because the field is a boxed Integer.
	 */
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


	public void setDatasource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getDatasource() {
		return this.dataSource;
	}

	public String getDataSourceText() {
		return dataSourceText;
	}

	public void setDataSourceText(String dataSourceText) {
		this.dataSourceText = dataSourceText;
	}

	public String getType() {
		return "CardGrid";
	}
}
