/*
 * Imports a card-grid design node into a PWCardGrid print widget. It copies the datasource,
 * page-print flag and spacing, then reuses the layout-grid import for columns, rows, cells and
 * merge blocks.
 */
package kd.bos.print.core.execute.importer.impl;

import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.cardgrid.CardGrid;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.cardgrid.PWCardGrid;

public class R1PCardGrid_D2W extends R1PLayoutGrid_D2W{

	@Override
	protected IPrintWidget createWidget(IReportObject node) {
		return new PWCardGrid();
	}
	
	@Override
	protected void importSpecial(IReportObject design, IPrintWidget widget) {
		CardGrid cardGrid = (CardGrid) design;
		PWCardGrid pwCardGrid = (PWCardGrid) widget;
		pwCardGrid.setDatasource(cardGrid.getDatasource());
		pwCardGrid.setPagePrint(cardGrid.isPagePrint());
		pwCardGrid.setSpacing(cardGrid.getSpacing());
		
		super.importSpecial(design, widget);
	}

}
