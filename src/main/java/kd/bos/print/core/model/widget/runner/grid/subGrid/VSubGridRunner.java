/*
 * Lays out a vertical sub-grid inside each row of a parent data grid. It also records what it
 * emitted, so the parent's rows can be collapsed when all of that output is blank. executeSubGrid
 * walks the sub-grid's template rows with a cursor and sends title, detail and stat rows to
 * helpers. Each helper passes a data visitor to executeSubGridRow, which copies the template row,
 * fills every cell, wraps the text within the parent's remaining adjustable height, and outputs
 * the row into the parent grid while shrinking that height. Text left over from a cut is kept on
 * the template row and emitted by recursive calls. The three set and queue fields are shared state
 * and are cleared when each executeSubGrid call ends.
 */
package kd.bos.print.core.model.widget.runner.grid.subGrid;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridColumn;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.MergeType;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;
import kd.bos.print.core.model.widget.runner.TextRunner;
import kd.bos.print.core.model.widget.runner.grid.AbstractDataGridRunner;
import kd.bos.print.core.model.widget.runner.grid.AbstractGridRunner;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;

public class VSubGridRunner extends AbstractDataGridRunner {
	
	// 父表记录
	private Set<AbstractPWGridRow> parentOutputRows = new HashSet<>();
	// 子表记录
	private Set<AbstractPWGridRow> subOutputRows = new HashSet<>();
	// 标识是否分页
	private Queue<String> pagingFlagQ = new LinkedList<>();

	@Override
	public void execute(IWidgetExecuteHelper helper) {
		super.execute(helper);
	}
	
	// 清理记录
    private void reset() {
		// Called at the end of executeSubGrid so that the next parent row starts with empty
		// records and no paging flag.
		this.parentOutputRows.clear();
		this.subOutputRows.clear();
		this.pagingFlagQ.clear();
	}

	/**
	 * Iteration starts from the sub-grid's current row cursor and advances it once per template
	 * row. The cursor is set back to 0 afterwards, so the next parent row starts again from the
	 * first template row.
	 */
	public void executeSubGrid(PWDataGrid parentOutputGrid, 
			AbstractPWGridRow parentRow, 
			int maxHeightToAdjust, 
			CollectionField data, 
			AbstractPWGridRow parentOutputRow) {
		this.parentOutputRows.add(parentOutputRow);
		getDataVisitor();
		PWDataGrid subDataGrid = (PWDataGrid) this.getOutputWidget();
        int rowCount = subDataGrid.getRowsCount();
        
        // 子表迭代
        while (subDataGrid.getRowCursor() < rowCount) {
        	AbstractPWDataGridRow row = (AbstractPWDataGridRow) subDataGrid.getRow(subDataGrid.getRowCursor());
        	// 1：标题行，2：明细行，3：统计行
        	if (1 == row.getRowType()) {
        		executeSubGridTitleRow(parentOutputGrid, parentRow, row);
        	} else if (2 == row.getRowType()) {	
            	// Each DataRowSet produces one detail output row, plus any continuation rows for
            	// text that did not fit.
            	List<DataRowSet> rowSets = data.getValue();
            	if (CollectionUtils.isEmpty(rowSets)) {
            		// 为空子表执行下一行
            		subDataGrid.addRowCursor();
            		// The continue skips the addRowCursor at the bottom of the loop, so an empty
            		// detail set still moves the cursor exactly once.
            		continue;
            	}
        		PdIterator<DataRowSet> iterator = new CollectionField(rowSets).iterator();
        		while (iterator.hasNext()) {
        			final DataRowSet rowSet = iterator.current();
        			executeSubGridDetailRow(parentOutputGrid, parentRow, row, rowSet, false);
					// The iterator is advanced by iteratorNext, with the whole-row paging flag,
					// rather than directly here.
					iteratorNext(iterator, row, isOpenWholeRowPage());
        		}
        	} else if (3 == row.getRowType()) {
        		executeSubGridStatRow(parentOutputGrid, parentRow, row);
        	}
        	subDataGrid.addRowCursor();
        }
        subDataGrid.getContext().setRowCursor(0);
		
        // This must run before reset, because it reads the recorded output rows and the paging
        // queue.
        dealBlankRow(parentOutputGrid);
        
        this.reset();
	}
	
	// 对父表的空行进行修正
	private void dealBlankRow(PWDataGrid parentOutputGrid) {
		/**
    	 * 当前父表的输出记录和子表的输出记录都是空且父表非空行
    	 * 并且父表没有分页时修正父表的行高度
    	 */
    	if (parentOutputGrid.isNotBlankRow()) {
    		// The blank-row fix runs only when the parent grid is in non-blank-row mode and no
    		// paging flag was queued during this sub-grid.
    		boolean shouldDeal = true;
    		if (!this.pagingFlagQ.isEmpty()) {
    			shouldDeal = false;
    		}
    		
    		if (shouldDeal) {
    			boolean parentAllBlank = true;
    			boolean subAllBlank = true;
    			for (AbstractPWGridRow temp : this.parentOutputRows) {
    				if (!temp.isBlankRow()) parentAllBlank = false;
    			}
    			
    			for (AbstractPWGridRow temp : this.subOutputRows) {
    				if (!temp.isBlankRow()) subAllBlank = false;
    			}
    			
    			if (parentAllBlank && subAllBlank)	{	
    				// Merging the two sets lets one loop handle both kinds of row. For example,
    				// with a budget of 100 and blank rows of 25, 20 and 30, the budget becomes 175
    				// and each row gets height 0 with its cells nulled.
    				this.parentOutputRows.addAll(subOutputRows);
    				
    				for (AbstractPWGridRow row : parentOutputRows) {
    					parentOutputGrid.getContext().setMaxHeightToAdjust(parentOutputGrid.getContext().getMaxHeightToAdjust() + row.getHeight());
						row.setHeight(0);
						int cellCount = row.getCellCount();
						for (int j = 0; j < cellCount; j++) {
							row.setCell(j, null);
						}
					}
    			}
    		}
    	}
	}
	
	// 子表标题行
	private void executeSubGridTitleRow(PWDataGrid parentOutputGrid,
			AbstractPWGridRow parentRow,
			AbstractPWGridRow subGridRow) {
		executeSubGridRow(parentOutputGrid, parentRow, subGridRow, new GridDataVisitor() {
			
			@Override
			public Field getFieldVal(String ds, CellValueField cellValue) {
				// Title cells read their field from the helper's data helper by data source, not
				// from a detail row.
				Field fieldValue = VSubGridRunner.this.helper.getDataHelper().getFieldValue(ds, cellValue.getField());
				return fieldValue;
			}
		});
		
		// Each recursive call emits one continuation row until the template row no longer has
		// remaining content.
		if (subGridRow.isRemainContent()) {
			executeSubGridTitleRow(parentOutputGrid, parentRow, subGridRow);
		}
	}

	// 子表明细行	
	private void executeSubGridDetailRow(PWDataGrid parentOutputGrid, AbstractPWGridRow parentRow,
			AbstractPWGridRow subGridRow, final DataRowSet rowSet, final boolean executeRemainRow) {
		// 还未执行过当前行才进行统计操作
		if (!executeRemainRow) statSet.doStats(rowSet);
		executeSubGridRow(parentOutputGrid, parentRow, subGridRow, new GridDataVisitor() {
			@Override
			public Field getFieldVal(String ds, CellValueField field) {
				return rowSet.getField(field.getField());
			}
		});
		// Stats (above) and the row number are counted only on the first pass, so continuation
		// rows for the same record do not count it twice.
		if(!executeRemainRow) detailRowNumber++;
		if(subGridRow.isRemainContent()) executeSubGridDetailRow(parentOutputGrid, parentRow, subGridRow, rowSet, true);
	}
	
	// 子表统计行
	private void executeSubGridStatRow(PWDataGrid parentOutputGrid, AbstractPWGridRow parentRow,
			AbstractPWGridRow subGridRow) {
		executeSubGridRow(parentOutputGrid, parentRow, subGridRow, new GridDataVisitor() {
			@Override
			public Field getFieldVal(String ds, CellValueField field) {
				// Stat rows hold CellValueStat cell values, which are resolved from the
				// accumulated statistics.
				return VSubGridRunner.this.getStatVal(ds, (CellValueStat) field);
			}
		});
	}
	
	// 输出子表行
	private void executeSubGridRow(PWDataGrid parentOutputGrid, AbstractPWGridRow parentRow,
			AbstractPWGridRow subGridRow, AbstractGridRunner.GridDataVisitor visitor) {
		beforeExecuteRow(parentOutputGrid);
		PWDataGrid subDataGrid = (PWDataGrid) this.getOutputWidget();
		resetRowPaginationFlag(subDataGrid, subGridRow);
		
		int columnCursor = 0;
		int columnCount = subDataGrid.getColumnCount();
		// 当前允许输出子表行高总和
		int maxHeightToAdjust = parentOutputGrid.getContext().getMaxHeightToAdjust();
		// The output row is a copy. Continuation state (remaining flag, remaining height and
		// leftover cell text) lives on the template row so that it survives to the next call.
		AbstractPWGridRow subOutputRow = (AbstractPWGridRow)subGridRow.copy();
		subOutputRow.setMaxHeightToAdjust(maxHeightToAdjust);
		boolean remainContent = subGridRow.isRemainContent();
		// On a continuation, the output row takes the leftover height, raised to MIN_ROW_HEIGHT if
		// smaller. The template flags are cleared here so that this pass can set them again.
		if(remainContent) {
			int remainHeight = subGridRow.getReaminHeight();
			if(remainHeight < MIN_ROW_HEIGHT) remainHeight = MIN_ROW_HEIGHT;
			if(remainHeight != 0) subOutputRow.setHeight(remainHeight);
			subGridRow.setRemainContent(false);
			subGridRow.setReaminHeight(0);
		}
		// 当前执行子表行高
		int rowHeight = subOutputRow.getHeight();
		int realHeight = rowHeight;
		// 已执行子表高不能大于允许的子表行高
		if(rowHeight > maxHeightToAdjust) {
			realHeight = maxHeightToAdjust;
			int remainHeight = rowHeight - maxHeightToAdjust;	
			subGridRow.setReaminHeight(remainHeight);
			subGridRow.setRemainContent(true);
		}
		// 记录最大的行高
		int realMaxRowHeight = 0;
		// 标识子表行又分页行，防止遗漏从表分页行
		boolean rowRemain = false;
		// 标识子表行是否为空行
		boolean isBlankRow = true;
		// 迭代子表的列
		for(; columnCursor < columnCount; columnCursor++) {
			AbstractPWGridColumn column = subDataGrid.getColumn(columnCursor);
			int columnWidth = column.getWidth();
			
			AbstractPWGridCell cell = subGridRow.getCell(columnCursor);
			// 子表行复制
			AbstractPWGridCell outputCell = (AbstractPWGridCell) cell.copy();
			String outputText = ""; 
			
			String dataSource = outputCell.getDatasource();
			ACellValue cellValue = outputCell.getCellValue();
			if(remainContent) {
				int remainHeight = subGridRow.getReaminHeight();
				// Continuation cells print the text left over from the previous cut.
				outputText = cell.getOutputText(); 
				// 余高不为0时才设置行高
				if(remainHeight != 0) subOutputRow.setHeight(remainHeight); 
			} else {
				if(StringUtils.isBlank(dataSource)) {
					// 固定文本数据
					if(cellValue instanceof CellValueText) {
						outputText = ((CellValueText) cellValue).getValue();
						Field outputValue = null;
						List<Object> formulaData = outputCell.getFormulaData();
						TextRunner runner = (TextRunner) outputCell.getRunner();
						if(formulaData != null && !formulaData.isEmpty()) {
							// 按行取值
							if(subGridRow instanceof PWDetailRow) {
								// Formulas on detail rows are evaluated per record through the
								// visitor, after the sub-grid's page index is synced with the
								// parent's.
								subDataGrid.setPageIndex(parentOutputGrid.getPageIndex());
								outputValue = new TextField(getFormulaValue(formulaData, subDataGrid, outputCell, this.helper, visitor));
							} else {
								outputValue = new TextField(runner.getFormulaValue(formulaData, subDataGrid, this.helper));
							}
						} else {
							outputValue = new TextField(outputText);
						}
						
						if (outputValue != null) {
							// The unformatted value is kept as the original text before the runner
							// formats it.
							outputCell.setOriOutPutText(outputValue.toString());
							outputValue = runner.formatOutputValue(outputValue);
							outputText = outputValue.toString();
						}
					}
				} else if (StringUtil.equals(dataSource, "$DsKey=[System]")) {
					// 打印位置为All时不在此处输出系统变量
					if (parentOutputGrid.getPrintAtPage() != PrintAtPage.All) {
						// 默认行号，格式化为字符串
						if(StringUtil.equals(outputCell.getBindField(), "=getRowNumber()")) {
							// Detail rows show the running detail number. Any other row type
							// always shows "1". When the parent prints at All pages, system
							// variables are left empty here.
							if(subOutputRow instanceof PWDetailRow) { 
								Field outputValue = new TextField(String.valueOf(this.detailRowNumber));
								outputText = outputValue.toString();
							} else {
								outputText = "1";
							}
						} else {
							Object formulaResult = runFormula(this.helper, outputCell, outputCell.getBindField());
							Field outputValue = new TextField(formulaResult == null ? "" : formulaResult.toString());
							outputText = outputValue.toString();
						}
					}
				} else if(cellValue instanceof CellValueStat) {
					CellValueStat statField = (CellValueStat) cellValue;
					Field outputValue = visitor.getFieldVal(dataSource, statField);
					TextRunner runner = (TextRunner) outputCell.getRunner();
					outputValue = runner.formatOutputValue(outputValue);
					outputText = outputValue.toString();
				} else if(cellValue instanceof CellValueField) {
					CellValueField cellField = (CellValueField) cellValue;
					Field outputValue = visitor.getFieldVal(dataSource, cellField);
					TextRunner runner = (TextRunner) outputCell.getRunner();
					outputValue = runner.formatOutputValue(outputValue);
					outputText = outputValue.toString();
				}
			}
			
			// On a split row, text is wrapped between realHeight and the budget. The used part is
			// printed and the rest is stored on the template cell; one cell with leftover text
			// marks the whole row as remaining.
			if(subGridRow.isRemainContent()) {
				int width = columnWidth, height = realHeight;
				AdjustHeightUtil.AdjustInfo adjustInfo = AdjustHeightUtil.getInstance()
						.adjustHeight(new LineWrapParam.Builder(outputText, cell.getLineWrapRule())
						.style(StyleAccess.getStyle(outputCell))
						.wordFlex(cell.isWordFlex())
						.minW(width)
						.maxW(getRelativeContext().getEmptyPage().getRectangle().width)
						.minH(height)
						.maxH(maxHeightToAdjust)
						.build());
				outputText = adjustInfo.getUsedText();
				outputCell.setTextHeight(adjustInfo.getTextHeight());
				outputCell.setFlexOffset(adjustInfo.getFlexOffset());
				cell.setOutputText(adjustInfo.getRemainText());
				//每个cell的分页标识不同，只要一个cell有余文即认为整行余文
				if(adjustInfo.getRemainText() != null) rowRemain = true;
			} else {
				// Otherwise, only auto-height rows that are not stat rows are wrapped. Merged
				// cells are measured with their merge block's size instead of the column.
				if(subOutputRow.isAdjustHeight() && subOutputRow.getRowType() != 3) {
					int width = columnWidth, height = realHeight;
					if(cell.getMergeType() == MergeType.Merged) {
						MergeBlock mergeBlock = cell.getMergeBlock();
						Dimension mergeInfo = getMergeInfo(mergeBlock);
						width = mergeInfo.width;
						height = mergeInfo.height;
					}
					
					LineWrapParam param = new LineWrapParam.Builder(outputText, cell.getLineWrapRule())
							.style(StyleAccess.getStyle(outputCell))
							.wordFlex(cell.isWordFlex())
							.minW(width)
							.maxW(getRelativeContext().getEmptyPage().getRectangle().width)
							.minH(height)
							.maxH(maxHeightToAdjust)
							.build();
					
					AdjustHeightUtil.AdjustInfo adjustInfo = AdjustHeightUtil.getInstance()
							.adjustHeight(param);
					
					// The threshold is half the page body (page height minus header and footer).
					// If runtime pagination triggers, the budget is zeroed, the sub-grid context
					// records row pagination and the row type, and the row is not output.
					int contentHeight = (getRelativeContext().getEmptyPage().getRectangle().height 
							- getRelativeContext().getHeaderHeight() 
							- getRelativeContext().getFooterHeight()) / 2;
					if (isRowRuntimePagination(adjustInfo, contentHeight, subGridRow)) {
						parentOutputGrid.getContext().setMaxHeightToAdjust(0);
						subDataGrid.getContext().setRowPagination(true);
						subDataGrid.getContext().setRowType(subGridRow.getRowType());
						beforeExecuteRow(parentOutputGrid);
						return;
					}
					
					int usedHeight = adjustInfo.getUsedHeight();
					outputCell.setTextHeight(adjustInfo.getTextHeight());
					outputCell.setFlexOffset(adjustInfo.getFlexOffset());			
					// realHeight grows only by the overflow. For example, a height of 20 with 35
					// used adds 15, while 15 used leaves it unchanged.
					realHeight = usedHeight < height ? realHeight : realHeight + (usedHeight - height);
					outputCell.setAdjustHeight(true);
					cell.setAdjustHeight(true);
					// When the row runs past the page, the used text is printed and the remainder
					// carried over. A cell bound to a delay variable keeps its whole text and
					// carries nothing.
					if (rowOverPage()) {
						String remainText = adjustInfo.getRemainText();
						if (DelayVarProvider.isBindDelayVar(outputCell)) {
							remainText = null;
						} else {
							outputText = adjustInfo.getUsedText();
						}
						cell.setOutputText(remainText);
						if (!subGridRow.isRemainContent() && remainText != null) {
							rowRemain = true;
							subGridRow.setRemainContent(true);
						}
					} else if (ExecuteContext.get().isRunFast()) {
						if (!DelayVarProvider.isBindDelayVar(outputCell)) {
							outputText = adjustInfo.getUsedText();
						}
					}
				} else {
					// Rows without auto height clear the template cell's leftover text and
					// remaining flag.
					cell.setOutputText("");
					cell.setRemainContent(false);
				}
			}
			
			// 控制子表行的打印内容		
			outputCell.setRectangle(new Rectangle(columnWidth, realHeight));
			outputCell.setOutputText(outputText);
			subOutputRow.addCell(outputCell);

			// realHeight is not reset for each column, so growth caused by one cell carries over
			// to the cells after it.
			if(realHeight > realMaxRowHeight) realMaxRowHeight = realHeight;
			if(StringUtils.isNotBlank(outputText)) isBlankRow = false;
		}
		
		// The template row stays marked as remaining only if some cell left text in this pass.
		subGridRow.setRemainContent(rowRemain);
		// A row is marked blank only in non-blank-row mode or on a continuation.
		if(isBlankRow && (parentOutputGrid.isNotBlankRow() || remainContent)) {
			// 改变行属性
			subOutputRow.setBlankRow(true);
		}
		
		// All cells are stretched to the common row height, so one tall cell sets the height of
		// every other cell.
		if(subOutputRow.isAdjustHeight() || subGridRow.isRemainContent()) {
			int cellCount = subOutputRow.getCellCount();
			for(int cellIndex = 0; cellIndex < cellCount; cellIndex ++) {
				AbstractPWGridCell cell = (AbstractPWGridCell) subOutputRow.getCell(cellIndex);
				if (cell == null) continue;
				cell.adjustHeight(realMaxRowHeight);
			}
		}
		
		subOutputRow.setHeight(realMaxRowHeight);
		subOutputRow.setSubRow(true);
		
		parentOutputGrid.outputRow((AbstractPWDataGridRow) subOutputRow);
		// The emitted height is subtracted from the parent's budget, and the row is recorded for
		// dealBlankRow.
		maxHeightToAdjust -= subOutputRow.getHeight();
		parentOutputGrid.getContext().setMaxHeightToAdjust(maxHeightToAdjust);
		this.subOutputRows.add(subOutputRow);
		
		// 处理非空行时的分页问题
		if (parentOutputGrid.isNotBlankRow()) {
			int rowCount = subDataGrid.getRowsCount();
			int currentRowCursor = subDataGrid.getRowCursor();
			// When more template rows follow and paging is needed, a flag is queued, which stops
			// dealBlankRow later. On the last template row the blank-row fix runs at once.
			if (currentRowCursor != (rowCount - 1) && needPagination(parentOutputGrid)) pagingFlagQ.offer("paging");
			else if (currentRowCursor == (rowCount - 1) && needPagination(parentOutputGrid)) dealBlankRow(parentOutputGrid);
		}
	}
	
	/**
	 * Compares the summed column widths of the two grids.
	 */
	public boolean isSubGWGreaterThanParentGW (PWDataGrid parentGrid, PWDataGrid subGrid) {
		int subGridWidth = 0;
		int parentGridWidth = 0;
		
		// 子表宽度
		int subColCount = subGrid.getColumnCount();
		for (int i = 0; i < subColCount; i++) {
			subGridWidth += subGrid.getColumn(i).getWidth();
		}
		
		// 父表宽度
		int parentColCount = parentGrid.getColumnCount();
		for (int j = 0; j < parentColCount; j++) {
			parentGridWidth += parentGrid.getColumn(j).getWidth();
		}
		
		return subGridWidth > parentGridWidth;
	}
	
	@Override
	protected boolean needPagination(AbstractPWGrid outputGrid) {
		// Looks at the current template row of the first sub-grid. It returns true when the row is
		// at least MIN_ROW_HEIGHT but the budget is below that, or when the row is at most
		// MIN_ROW_HEIGHT but the budget is below the row's height. A cursor past the end, or a
		// sub-grid printed in a container, never pages.
		int maxAdjustHeight = outputGrid.getContext().getMaxHeightToAdjust();
		
		PWDataGrid dataGrid = (PWDataGrid) outputGrid;
		PWDataGrid subGrid = (PWDataGrid) dataGrid.getSubDataGrids().get(0);
		int rowCursor = subGrid.getRowCursor(), rowsCount = subGrid.getRowsCount();
		
		if (rowCursor >= rowsCount || subGrid.getPrintAtPage() == PrintAtPage.InContainer) {
			return false;
		}
		
		AbstractPWGridRow row = subGrid.getRow(rowCursor);
		int rowHeight = row.getHeight();
		
		if (rowHeight >= MIN_ROW_HEIGHT && maxAdjustHeight < MIN_ROW_HEIGHT) {
			return true;
		}
		
		if (rowHeight <= MIN_ROW_HEIGHT && maxAdjustHeight < rowHeight) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Same shape as a grid data visitor: it resolves a cell's field value for a data set.
	 */
	interface SubGridDataVisitor {
		Field getFieldVal(String dataSet, CellValueField element);
	}
}
