/*
 * Converts a layout-grid design into a PWLayoutGrid print widget, and serves as the base that the
 * card-grid importer extends. importSpecial copies the border type and whole-row paging flag and
 * adds one column per design column. It then adds one type-1 row per design row, fills its cells
 * through importCell, and finally applies the design's merge blocks to the finished rows. Cells
 * hold either a field value or literal text; unlike the data grid, there are no statistics or row
 * kinds.
 */
package kd.bos.print.core.execute.importer.impl;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.AbstractColumn;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.MergeType;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridCell;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridColumn;

public class R1PLayoutGrid_D2W extends AR1PNode_D2W {

	@Override
	protected IPrintWidget createWidget(IReportObject node) {
		return new PWLayoutGrid();
	}
	
	/**
	 * A single instance is shared: every covered cell of every merge block, in every grid imported
	 * by this class, points at this same empty text value.
	 */
	private static CellValueText emptyValueText = new CellValueText("");

	@Override
	protected void importSpecial(IReportObject design, IPrintWidget widget) {
		LayoutGrid designGrid = (LayoutGrid)design;
		PWLayoutGrid widgetGrid = (PWLayoutGrid) widget;
		widgetGrid.setGridBorderType(designGrid.getBorderType());
		widgetGrid.setWholeRowPage(designGrid.isWholeRowPage());
		
		int columnCount = designGrid.getColumnsCount();
		for(int j = 0; j < columnCount; j++) {
			AbstractColumn designCol = designGrid.getColumn(j);
			PWLayoutGridColumn widgetCol = widgetGrid.addColumn();
			importElementCommon(designCol, widgetCol);
			
			widgetCol.setWidth(designCol.getWidthLom());
		}
		
		int rowCount = designGrid.getRowsCount();
		for(int i = 0; i < rowCount; i++) {
			AbstractRow designRow = designGrid.getRow(i);
			AbstractPWGridRow widgetRow = widgetGrid.addRow(1);
			
			importElementCommon(designRow, widgetRow);

			widgetRow.setHeight(designRow.getHeightLom());
			// The grid option is set first as a default, and importCell can then raise it to true
			// for a row holding an auto-height cell. Setting it after importCell would overwrite
			// that.
			widgetRow.setAdjustHeight(designGrid.isAutoAdjustHeight());
			
			importCell(designRow, widgetRow);
		}
		
		// Merge blocks are applied after all rows exist, with inclusive bounds. The top-left cell
		// becomes Merged, and every other cell in the block becomes BeMerged with the anchor's
		// style and the shared empty value.
		Map<String, MergeBlock> mergeBlocks = widgetGrid.getMergeBlocks();
		mergeBlocks.putAll(designGrid.getMergeBlocks());
		for(Map.Entry<String, MergeBlock> entry : mergeBlocks.entrySet()) {
			MergeBlock block = entry.getValue();
			int columnStart = block.getLeft();
			int colunmEnd =  block.getRight();
			int rowStart = block.getTop();
			int rowEnd = block.getBottom();
			for(int rowIndex = rowStart; rowIndex <= rowEnd; rowIndex++) {
				for(int colIndex = columnStart; colIndex <= colunmEnd; colIndex++) {
					PWLayoutGridCell cell = widgetGrid.getRow(rowIndex).getCell(colIndex);
					if(rowIndex == rowStart && colIndex == columnStart) {
						cell.setMergeType(MergeType.Merged);
					} else {
						cell.setMergeType(MergeType.BeMerged);
						cell.setCellValue(emptyValueText);
						cell.setStyle(widgetGrid.getRow(rowStart).getCell(columnStart).getStyle());
					}
					cell.setMergeBlock(block);
				}
			}
		}
	}
	
	/**
	 * Each design cell is matched to the widget cell at the same index, and child nodes take
	 * precedence over a value. Otherwise a non-blank datasource yields a CellValueField, while a
	 * blank one turns the bind field string into literal text.
	 */
	private void importCell(AbstractRow designRow, AbstractPWGridRow widgetRow) {
		int cellCount = designRow.getCellCount();
		for(int j = 0; j < cellCount; j++) {
			LayoutGridCell designCell = (LayoutGridCell) designRow.getCell(j);
			AbstractPWGridCell widgetCell = widgetRow.getCell(j);
			
			importElementCommon(designCell, widgetCell);
			
			String ds = designCell.getDatasource();
			widgetCell.setDatasource(ds);
			widgetCell.setBindField(designCell.getBindField());
			
			R1PText_D2W.dTextProp2W(widgetCell, designCell);
			if(widgetCell.isAdjustHeight()) {
				widgetRow.setAdjustHeight(true);
			}
			if(designCell.getChildren() != null && designCell.getChildren().size() > 0) {
				importChildren(designCell, widgetCell);
			} else {
				String datasource = designCell.getDatasource();
				widgetCell.setDatasource(datasource);
				if(StringUtils.isNotBlank(datasource)) {
					widgetCell.setCellValue(new CellValueField(designCell.getBindField()));
				} else {
					widgetCell.setCellValue(new CellValueText(designCell.getBindField()));
				}
			}
		}
	}

}
