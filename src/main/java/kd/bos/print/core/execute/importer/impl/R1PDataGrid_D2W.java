/*
 * Converts a data-grid design into a PWDataGrid print widget. importSpecial copies the grid flags
 * and adds one widget column per design column. It then adds one widget row per design row,
 * choosing the row kind from the design row's class, and fills each row's cells through
 * importCell, which picks a text, field or statistic value. Merge blocks are applied only after
 * every row exists, and sub grids are translated last through the shared importer. loadStatType
 * turns statistic names into the numeric codes that CellValueStat stores.
 */
package kd.bos.print.core.execute.importer.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.AbstractColumn;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridCell;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridDetailRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridGroupRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridNormalRow;
import kd.bos.print.core.model.designer.grid.datagrid.R1PrintGroup;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.MergeType;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.GroupDesc;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridCell;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridColumn;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWGroupRow;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;

public class R1PDataGrid_D2W extends AR1PNode_D2W {
	
	// sum|count|avg|max|min|groupSum|pageSum
	private static final String STAT_SUM = "sum";
	/**
	 * These names are compared case-insensitively by loadStatType, and each maps to a fixed
	 * numeric statistic code.
	 */
	private static final String STAT_PAGE_SUM = "pageSum";
	private static final String STAT_GROUP_SUM = "groupSum";
	private static final String STAT_AVG = "avg";
	private static final String STAT_MAX = "max";
	private static final String STAT_MIN = "min";
	private static final String STAT_COUNT = "count";
	
	private static Log log = LogFactory.getLog(R1PDataGrid_D2W.class);
	
	@Override
	protected IPrintWidget createWidget(IReportObject node) {
		return new PWDataGrid();
	}

	@Override
	protected void importSpecial(IReportObject design, IPrintWidget widget) {
		DataGrid designGrid = (DataGrid) design;
		PWDataGrid widgetGrid = (PWDataGrid) widget;
		
		// The title-row flag comes from the design's normal-row-every-page setting and must be set
		// before the row loop, because each title row reads it back from the widget grid.
		widgetGrid.setDatasource(designGrid.getDatasource());
		widgetGrid.setFixedRowAtPage(designGrid.isFixedRowAtPage());
		widgetGrid.setFixedRowCount(designGrid.getFixedRowCount());
		widgetGrid.setTitleRowEveryPage(designGrid.isNormalRowEveryPage());
		widgetGrid.setNotBlankRow(designGrid.isNotBlankRow());
		widgetGrid.setGridBorderType(designGrid.getBorderType());
		widgetGrid.setWholeRowPage(designGrid.isWholeRowPage());
		
		int columnCount = designGrid.getColumnsCount();
		// Each design column yields exactly one widget column in the same order, so column indices
		// match between design and widget.
		for(int j = 0; j < columnCount; j++) {
			AbstractColumn designCol = designGrid.getColumn(j);
			PWDataGridColumn widgetCol = widgetGrid.addColumn();
			importElementCommon(designCol, widgetCol);
			
			widgetCol.setWidth(designCol.getWidthLom());
		}
		
		int rowCount = designGrid.getRowsCount();
		for(int i = 0; i < rowCount; i++) {
			AbstractRow designRow = designGrid.getRow(i);
			AbstractPWDataGridRow widgetRow = null;
			// Row kind follows the design row class: a stat normal row gets type 3, a plain normal
			// row type 1, a detail row type 2, and any other row is treated as a group row with
			// type 4 and cast to DataGridGroupRow.
			if (designRow instanceof DataGridNormalRow) {
				boolean isStatRow = ((DataGridNormalRow) designRow).isStatRow();
				if(isStatRow) {
					// stat row
					widgetRow = widgetGrid.addRow(3);
				} else {
					// title row
					widgetRow = widgetGrid.addRow(1);
					// Title rows repeat on every page only when the grid-level flag set above is
					// true.
					widgetRow.setDisplayEveryPage(widgetGrid.isTitleRowEveryPage());
				}
			} else if (designRow instanceof DataGridDetailRow) {
				widgetRow = widgetGrid.addRow(2);
				PWDetailRow detailRow = (PWDetailRow) widgetRow;
				// Detail rows copy the merge-by and merge-summary field names from the design row.
				detailRow.setMergeByField(((DataGridDetailRow) designRow).getMergeByField());
				detailRow.setMergeSummaryField(((DataGridDetailRow)designRow).getMergeSummaryField());
			} else {
				// 分组
				widgetRow = widgetGrid.addRow(4);
				PWGroupRow groupRow = (PWGroupRow) widgetRow;
				String groupField = null;
				boolean isDividePageWhenDifferentGroup = false;
				// A group row without an R1PrintGroup still gets a GroupDesc, with a null group
				// field and no page break between groups.
				R1PrintGroup group = ((DataGridGroupRow) designRow).getGroup();
				if(group != null){
					groupField = group.getAccording();
					isDividePageWhenDifferentGroup = group.isDividePageWhenDifferGroup();
				}
				
				GroupDesc groupDesc = new GroupDesc();
				groupDesc.setGroupField(groupField);
				groupDesc.setDividePageWhenDifferent(isDividePageWhenDifferentGroup);
				
				groupRow.setGroupDesc(groupDesc);
			}
			importElementCommon(designRow, widgetRow);
			
			widgetRow.setHeight(designRow.getHeightLom());
			
			// The grid option can only raise a row to auto height and never clears it; importCell
			// may also raise it when any cell adjusts its height.
			if(designGrid.isAutoAdjustHeight()){
				widgetRow.setAdjustHeight(Boolean.TRUE);
			}
			
			importCell(designGrid, designRow, widgetRow);
		}
		
		// Design merge blocks are copied into the widget grid's own map and then applied. This
		// must run after the row loop because getRow has to find every row a block covers, and
		// block bounds are inclusive on both ends.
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
					PWDataGridCell cell = widgetGrid.getRow(rowIndex).getCell(colIndex);
					// Example: a block with left 1, right 2, top 0 and bottom 1 marks cell (0,1)
					// Merged and cells (0,2), (1,1) and (1,2) BeMerged.
					if(rowIndex == rowStart && colIndex == columnStart) {
						cell.setMergeType(MergeType.Merged);
					} else {
						cell.setMergeType(MergeType.BeMerged);
						// Covered cells take the anchor cell's style and an empty text value, so
						// any value imported into them earlier is replaced.
						cell.setStyle(widgetGrid.getRow(rowStart).getCell(columnStart).getStyle());
						cell.setCellValue(new CellValueText(""));
					}
					cell.setMergeBlock(block);
				}
			}
		}
		importSubGrid(designGrid, widgetGrid);
	}
	
	/**
	 * Translates each design sub grid through the importer, casts the result to PWDataGrid, then
	 * copies its direction and sub-grid flag. With a null or empty list the widget's sub-grid list
	 * is left untouched.
	 */
	private void importSubGrid(DataGrid designContainer, PWDataGrid pwDataGrid) {
		List<DataGrid> subDataGrids = designContainer.getSubDataGrids();
		if(subDataGrids == null || subDataGrids.isEmpty()) {
			return;
		}
		List<PWDataGrid> subPWDataGrids = new ArrayList<PWDataGrid>(subDataGrids.size());
		for(DataGrid subDataGrid : subDataGrids) {
			PWDataGrid child = (PWDataGrid) getImporter().translate(subDataGrid);
			child.setSubGridDirection(subDataGrid.getSubGridDirection());
			child.setSubGrid(subDataGrid.isSubGrid());
			subPWDataGrids.add(child);
		}
		pwDataGrid.setSubDataGrids(subPWDataGrids);
	}
	
	
	/**
	 * Fills the widget cell at the same index as each design cell, so the widget row must already
	 * hold a cell for every design cell index. Text options are copied before adjust height is
	 * checked, because dTextProp2W is what sets the cell's adjust-height flag.
	 */
	private void importCell(DataGrid dataGrid, AbstractRow designRow, AbstractPWDataGridRow widgetRow) {
		int cellCount = designRow.getCellCount();
		for(int j = 0; j < cellCount; j++) {
			DataGridCell designCell = (DataGridCell) designRow.getCell(j);
			PWDataGridCell widgetCell = widgetRow.getCell(j);
			String statType = designCell.getStatType();
			
			importElementCommon(designCell, widgetCell);
			
			widgetCell.setMergeSummary(designCell.isMergeSummary());
			
			String ds = designCell.getDatasource();
			widgetCell.setDatasource(ds);
			widgetCell.setBindField(designCell.getBindField());
			
			R1PText_D2W.dTextProp2W(widgetCell, designCell);
			if(widgetCell.isAdjustHeight()) {
				widgetRow.setAdjustHeight(Boolean.TRUE);
			}
			// A cell with child design nodes gets those children imported and no cell value of its
			// own. Otherwise its value depends on the datasource and the statistic type.
			if(designCell.getChildren() != null && designCell.getChildren().size() > 0) {
				importChildren(designCell, widgetCell);
			} else {
				String datasource = designCell.getDatasource();
				widgetCell.setDatasource(datasource);
				if(StringUtils.isNotBlank(datasource)) {
					// With a datasource, a statistic type yields a CellValueStat over the bound
					// field, and no statistic type yields a CellValueField.
					if(StringUtils.isNotBlank(statType)) {
						CellValueStat cellValue = new CellValueStat(designCell.getBindField());
						widgetCell.setCellValue(cellValue);
						// Cells of a grid flagged as a sub grid always get code 1, whatever
						// statistic name was designed.
						if(dataGrid.isSubGrid()) {
							// sub grids always sum
							cellValue.setStatType(1);
						} else {
							cellValue.setStatType(loadStatType(statType));
						}
						// page sums are shown on every page
						if(cellValue.getStatType() == 6) {
							// Because sub grids are forced to code 1, this never applies to their
							// cells.
							widgetRow.setDisplayEveryPage(Boolean.TRUE);
						}
					} else {
						widgetCell.setCellValue(new CellValueField(designCell.getBindField()));
					}
				} else {
					// Without a datasource, the bind field string itself becomes literal text
					// content.
					widgetCell.setCellValue(new CellValueText(designCell.getBindField()));
				}
			}
		}
	}
	
	/**
	 * Matches the name case-insensitively against the constants. For example, "PageSum" returns 6
	 * and "groupSum" returns 18, while a name that matches none of them returns 0.
	 */
	private static int loadStatType(String statType) {
		if(StringUtil.equalsIgnoreCase(STAT_SUM, statType)){
			return 1;
		} else if(StringUtil.equalsIgnoreCase(STAT_PAGE_SUM, statType)){
			return 6;
		} else if(StringUtil.equalsIgnoreCase(STAT_AVG, statType)){
			return 2;
		} else if(StringUtil.equalsIgnoreCase(STAT_MAX, statType)){
			return 3;
		} else if(StringUtil.equalsIgnoreCase(STAT_MIN, statType)){
			return 4;
		} else if(StringUtil.equalsIgnoreCase(STAT_COUNT, statType)){
			return 5;
		} else if(StringUtil.equalsIgnoreCase(STAT_GROUP_SUM, statType)){
			return 18;
		} else {
			return 0;
		}
	}

}
