/*
 * Writes a data grid whose type 1 rows repeat at the top of every page. Rows are walked with the
 * grid row cursor, and type 1 rows are only collected into titleRows at first. When a type 2 row
 * is reached, the collected rows are written, then one detail line is produced per collection
 * item. Whenever a page break is taken, executePagination writes the collected rows again, except
 * in a splice that is skipping the grid or in a vertical sub grid. In splice mode the iterator is
 * stored in the splice context, so a later call resumes where this one stopped.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.context.GridExecuteContext;
import kd.bos.print.core.model.widget.runner.SpliceRelativeContext;
import kd.bos.print.core.model.widget.runner.support.IWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.NotSupportWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.TitleEveryWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.util.SubGridUtils;

/**
 * 标题行每页执行都输出类型的执行器
 *
 */
public class TitleRowEveryPageRunner extends AbstractDataGridRunner {
    /**
     * Filled lazily as type 1 rows are met, in template order; it stays null when there are none,
     * and executeTitleRows then does nothing.
     */
    private List<AbstractPWDataGridRow> titleRows;

    @Override
    public void execute(IWidgetExecuteHelper helper) {
    	super.execute(helper);
    	PWDataGrid outputGrid = getOutputWidget();

        int rowCount = outputGrid.getRowsCount();
        // The loop reads the shared cursor, not a local index; executeTitleRows moves it and puts
        // it back before returning.
        while (outputGrid.getRowCursor() < rowCount) {
            AbstractPWDataGridRow row = outputGrid.getRow(outputGrid.getRowCursor());
            row.setContext(outputGrid.getContext());
            if (row.getRowType() == 1) {
            	if(titleRows == null) {
            		titleRows = new ArrayList<>();
            	}
            	titleRows.add(row);
            } else if (row.getRowType() == 2) {
            	// The collected rows are written just before the first type 2 line, so the type 1
            	// rows placed above it open the first page.
            	executeTitleRows();
                R1PDataVisitor dataVisitor = getDataVisitor();
                if (dataVisitor == null) {
                    //执行模板行
                    executeTitleRow(outputGrid, row);
                } else {
                    CollectionField entryField = dataVisitor.getCollectionField(outputGrid.getDatasource(), outputGrid.getKey());
                    PdIterator iterator = entryField.iterator();
                    outputGrid.getContext().setGridIterator(iterator);
                    //如果在横向拼接模式中，需要从拼接中获取上次循环位置
                    if (getRelativeContext() instanceof SpliceRelativeContext) {
                        // A saved iterator from an earlier splice pass replaces the fresh one, so
                        // items already printed are not printed again.
                        PdIterator temp = (PdIterator) ((SpliceRelativeContext) getRelativeContext()).getGridDataMap().get(outputGrid.getId());
                        if (temp != null) {
                            iterator = temp;
                        }
                    }
                    while (iterator.hasNext()) {
                        executeDetailRow(outputGrid, row, iterator);
                        //在横向拼接跨页的时候，如果需要退出，这里进行判断，直接return掉
                        if ((getRelativeContext() instanceof SpliceRelativeContext) && ((SpliceRelativeContext) getRelativeContext()).isSkipGrid()) {
                            ((SpliceRelativeContext) getRelativeContext()).setGridDataMap(outputGrid.getId(), iterator);
                            return;
                        }
                        iteratorNext(iterator, row, isOpenWholeRowPage());
                    }
                }
            } else if (row.getRowType() == 3) {
                executeStatRow(outputGrid, row);
            }
            outputGrid.addRowCursor();
        }
        // Reached only when all rows were walked without a splice exit.
        cacheOutput(outputGrid);
        endOutput(outputGrid);
    }

    private void executeTitleRows() {
    	if(titleRows == null || titleRows.size() < 1) {
    		return;
    	}
    	PWDataGrid outputWidget = getOutputWidget();
    	GridExecuteContext context = outputWidget.getContext();
    	// Each title row moves the cursor to its own template index while it is written, so the
    	// saved cursor is restored at the end.
    	int rowCursor = context.getRowCursor();
    	for(AbstractPWDataGridRow row:titleRows) {
    		//整行分页且正在按行分页时,当前行类型与标题行相同则不再输出标题行
    		if(outputWidget.isWholeRowPage() && context.isRowPagination() && context.getRowType() == outputWidget.getRow(row.getRowIndex()).getRowType()) {
    			// Breaking stops all remaining title rows, not only this one, while a whole-row
    			// page break is under way for a row of the same type.
    			break;
    		}
    		//当前行标记同步
    		outputWidget.setRowCursor(row.getRowIndex());
    		executeTitleRow(outputWidget, row);
    	}
    	//执行完成后,当前行游标恢复
    	context.setRowCursor(rowCursor);
    }
    
    /**
     * 判断是否需要分页
     *
     * @param outputGrid
     * @return
     */
    @Override
    protected boolean needPagination(AbstractPWGrid outputGrid) {
    	boolean isNeedPagine = super.needPagination(outputGrid);
    	//需要分页时判断标题行的输出
        if (isNeedPagine && outputGrid instanceof PWDataGrid) {
            // judgeTitleRowOut runs only when a page break is needed and the grid is a PWDataGrid.
            judgeTitleRowOut((PWDataGrid) outputGrid);
        }
        return isNeedPagine;
    }
    
    @Override
    protected void executePagination(PWDataGrid outputGrid) {
        // When both page-break tests are false the page still has room, so nothing is cached and
        // no title rows are repeated.
        if (!needPagination(outputGrid) && !needWholePagination(outputGrid)) {
            return;
        }
    	super.executePagination(outputGrid);

        if ((getRelativeContext() instanceof SpliceRelativeContext)
                && ((SpliceRelativeContext) getRelativeContext()).isSkipGrid()) {
            // When the splice context asks to skip the grid, no title rows are written on the new
            // page.
            return;
        }
        // A vertical sub grid, as detected by SubGridUtils, also gets no repeated title rows.
        if(SubGridUtils.checkVSubGrid(outputGrid)){
        	return;
        }
        //执行分页的同时,执行每页输出的标题行
        executeTitleRows();
    }

    @Override
    public IWholeRowPageRunner createWholeRowPageRunner() {
        IWholeRowPageRunner wholeRowPageRunner = super.createWholeRowPageRunner();
        //父类已返回不支持的执行器时直接返回
        if (wholeRowPageRunner instanceof NotSupportWholeRowPageRunner) {
            return wholeRowPageRunner;
        }
        //标题行换页时使用对应的整行分页执行器
        return new TitleEveryWholeRowPageRunner((AbstractPWGrid)getOutputWidget());
    }
}
