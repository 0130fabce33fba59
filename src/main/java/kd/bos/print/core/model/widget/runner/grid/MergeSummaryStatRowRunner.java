/*
 * Lays out a data grid whose detail rows are grouped by a merge field, with per-group summaries,
 * stat rows repeated on every page and closing stat rows on the last page only. execute sorts the
 * template rows by type: 1 is title, 2 is data and 3 is stat. It reserves room for the every-page
 * stat rows, emits the titles, then walks each group's rows and calls handMergeSummary after each
 * group. When a row no longer fits, beforeExecuteRow emits the current page's stat rows and
 * executePagination starts a new page and repeats the every-page titles. In a
 * SpliceRelativeContext, the current group and iterator are saved so a later call resumes at the
 * same point.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.runner.SpliceRelativeContext;
import kd.bos.print.core.model.widget.runner.support.IWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.MergeSumTitleStatEveryWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.MergeSumWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.NotSupportWholeRowPageRunner;

/**
 * 带有分组统计，每页统计行，分页透出数据的表格Runner
 * 
 *
 */
public class MergeSummaryStatRowRunner extends AbstractMergeSummaryRunner{
    /**
     * Set only at the end of execute; after that, executeStatRows clears statRows and
     * beforeExecuteRow stops emitting per-page stats.
     */
    private boolean isLastPage;
    private List<AbstractPWDataGridRow> titleRows = new ArrayList<AbstractPWDataGridRow>();    
    private List<AbstractPWDataGridRow> statRows = new ArrayList<AbstractPWDataGridRow>();
    /**
     * Stat rows not marked display-every-page; executeLastStatRows emits them once after the final
     * per-page stats.
     */
    private List<AbstractPWDataGridRow> lastStatRows = new ArrayList<>();    
    private AbstractPWDataGridRow dataRow;
    /**
     * Sum of the every-page stat row heights, kept back from each page's available height so those
     * rows always fit.
     */
    private double statRowHeight;

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        // The base execute runs before any row classification, so the grid's context and rows are
        // read after it has prepared them.
        super.execute(helper);

        // 1. 输出前的初始化
        PWDataGrid outputGrid = (PWDataGrid)this.getOutputWidget();
       
        //将表格行类型分类
        List<AbstractPWDataGridRow> tempTitleRows = new ArrayList<AbstractPWDataGridRow>();
        int rowCount = outputGrid.getRowsCount();
        for(int i = 0; i < rowCount; i++) {
            AbstractPWDataGridRow row = (AbstractPWDataGridRow)outputGrid.getRow(i);
            row.setContext(outputGrid.getContext());

            // Every title row is emitted once on the first page, but only those marked
            // display-every-page are repeated after a page break.
            if(row.getRowType() == 1) {
                tempTitleRows.add(row);
                if(row.isDisplayEveryPage()) {
                    titleRows.add(row);
                }
            } else if(row.getRowType() == 2) {
                // Only one data row is kept; if the template has several, the last one seen is
                // used.
                dataRow = row;
            } else if(row.getRowType() == 3) {
                if(row.isDisplayEveryPage()) {
                    statRows.add(row);
                    statRowHeight += row.getHeight();
                } else {
                    lastStatRows.add(row);
                }
            }
        }  
        

        //第一页，每页统计行几个将剩余高度减去
        int maxHeightToAdjust = outputGrid.getContext().getMaxHeightToAdjust();
        // Reserve the stat rows' space up front, e.g. 500 available with stat rows of 20 and 30
        // leaves 450 for detail rows.
        maxHeightToAdjust = (int)(maxHeightToAdjust - statRowHeight);
        outputGrid.getContext().setMaxHeightToAdjust(maxHeightToAdjust); 
        
        
        // 2. Execute Title Row
        for(AbstractPWDataGridRow row : tempTitleRows) {
            executeTitleRow(outputGrid, row);
            outputGrid.addRowCursor();
        }

        // 3. Execute Data Row
        R1PDataVisitor dataVisitor = this.getDataVisitor();
        if(dataVisitor != null) {
            CollectionField entryField = dataVisitor.getCollectionField(outputGrid.getDatasource(), outputGrid.getKey());
            // Each source row is passed through deepCopy before grouping, so packageMergeData
            // receives these copies rather than the collection held by the field.
            List<DataRowSet> groupRowSets = new ArrayList<>(entryField.getValue().size());
            for (DataRowSet drs : entryField.getValue()) {
                groupRowSets.add(drs.deepCopy());
            }
            String mergeByField = ((PWDetailRow)dataRow).getMergeByField();
            if(StringUtils.isNotBlank(mergeByField)){//配置分组字段
            	Map<Object, List<DataRowSet>> dataRowSetEveryGroup = this.packageMergeData(new CollectionField(groupRowSets), (PWDetailRow)dataRow);
            	Iterator<Map.Entry<Object, List<DataRowSet>>> it = dataRowSetEveryGroup.entrySet().iterator();
            	while(it.hasNext()){
            		Map.Entry<Object, List<DataRowSet>> next = it.next();
            		// group is a field, not a local, because the skip-grid branch stores it in the
            		// splice context for the next call.
            		group = next.getKey();
            		List<DataRowSet> dataRowSetList = next.getValue();
            		PdIterator<?> iterator = null;
            		if(this.getRelativeContext() instanceof SpliceRelativeContext) {
                        Object lastGroup = ((SpliceRelativeContext)this.getRelativeContext()).getGroup();
                        if(lastGroup != null) {
                        	// On a resumed call, groups before the saved one are skipped, and
                        	// output restarts in the saved group.
                        	if(!group.equals(lastGroup)){
                        		continue;
                        	}
                            // Reuse the saved iterator so output continues from the row where the
                            // previous call stopped, rather than from the group's first row.
                            iterator = (PdIterator)((SpliceRelativeContext)this.getRelativeContext()).getGridDataMap().get(outputGrid.getId());
                            ((SpliceRelativeContext)this.getRelativeContext()).setGroup(null);
                        } else {
                        	// With no saved group, each group starts from a fresh iterator over
                        	// its own rows.
                        	iterator = new CollectionField(dataRowSetList).iterator();                    
                        }
                    } else {
                    	iterator = new CollectionField(dataRowSetList).iterator();
                    }
                    // Stored in the context so the current iterator is available to other code
                    // during detail-row output.
                    outputGrid.getContext().setGridIterator(iterator);                            
                    while(iterator != null && iterator.hasNext()) {
                        this.executeDetailRow(outputGrid, dataRow, iterator);
                        if(this.getRelativeContext() instanceof SpliceRelativeContext && 
                        		((SpliceRelativeContext)this.getRelativeContext()).isSkipGrid()) {
                        	((SpliceRelativeContext)this.getRelativeContext()).setGridDataMap(outputGrid.getId(), iterator);
                        	((SpliceRelativeContext)this.getRelativeContext()).setGroup(group);
                            // Returns before handMergeSummary, cacheOutput and endOutput, so the
                            // group summary and the final stat rows are produced only by the
                            // resumed call.
                            return;
                        } else {
                            this.iteratorNext(iterator, dataRow, isOpenWholeRowPage());
                        }
                    }
                    // Called once per group after its last row, as long as the loop was not left
                    // early.
                    handMergeSummary(outputGrid, group);
                }
            }
        } else {
            this.executeTitleRow(outputGrid, dataRow);
            outputGrid.addRowCursor();
        }
        
        
        // 4. 执行最后一页的每页统计
        isLastPage = true;
        outputGrid.addRowCursor();
        executeStatRows();
        beforeExecuteRow(outputGrid);
        // Closing stat rows come after the final pagination check, so they can start on a new page
        // if the last page is full.
        executeLastStatRows();
        
        // Cleared before cacheOutput and endOutput, so no further merge summary is handled while
        // the grid is finished.
        isNeedhandMergeSummar = false;
        this.cacheOutput(outputGrid);
        this.endOutput(outputGrid);
    }
    
    
    /**
     * On overflow, except on the last page, it emits the page's stat rows at the bottom first and
     * then moves to the next page.
     */
    protected void beforeExecuteRow(PWDataGrid outputGrid) {
        // 1、判断是否分页
        if(needPagination(outputGrid)) {
            // judgeTitleRowOut is only reached here when it is not the last page.
            if(!isLastPage) {                
                //添加当前页统计行的类型，每页统计行加一行，不然分页的时候有问题
                outputGrid.addRowCursor();
                
                //检查头行是否在当前页已存在
                judgeTitleRowOut(outputGrid);
                
                //将当前页统计行移到下一页
                executeStatRows();
            }
            
            // 2. 执行分页操作
            executePagination(outputGrid);
        }
    }
    
    /**
     * 在新的一页输出标题行
     *
     */
    private void executeTitleRows(){
      // With no repeating title rows, a new page starts directly with data.
      if(this.titleRows == null || this.titleRows.size() < 1) {
            return;
        }
        for(AbstractPWDataGridRow row : this.titleRows) {
            executeTitleRow((AbstractPWGrid)getOutputWidget(), row);
            getOutputWidget().addRowCursor();
        }
     }
        
    //执行每页统计行
    private void executeStatRows() {
        if(statRows == null || statRows.size() < 1) {
            return;
        }
        PWDataGrid outputWidget = (PWDataGrid)getOutputWidget();
        
        // Each stat row gives its reserved height back before it is emitted, so it never triggers
        // pagination itself; 450 plus 20 plus 30 returns to 500.
        for(AbstractPWDataGridRow row : statRows) {
            
            //加上统计行高
            int maxHeightToAdjust = outputWidget.getContext().getMaxHeightToAdjust();
            maxHeightToAdjust += row.getHeight();
            outputWidget.getContext().setMaxHeightToAdjust(maxHeightToAdjust);
          
            executeRow(outputWidget, row, (ds, field) -> {
                return getStatVal(ds, (CellValueStat)field);
            });
            getOutputWidget().addRowCursor();
        }
        
        //判断是否为最后一页
        if(isLastPage) {
            // After the last page the list is emptied, so any later call emits nothing.
            statRows.clear();
        }
    }
    /**
     * 判断是否分组模板合并行
     */
	@Override
	protected boolean rowOverPage() {
		// Returning false means a row is never split across pages in this runner.
		return Boolean.FALSE;
	}

	
	/**
     * 最后一页的时候输出最后统计行
     */
    private void executeLastStatRows() {
        // Uses the base stat-row output, not getStatVal, so these rows are not per-page values.
        for(AbstractPWDataGridRow row : this.lastStatRows) {
            super.executeStatRow(getOutputWidget(), row);
            getOutputWidget().addRowCursor();
        }
    }
    
    /**
     * 判断是否需要分页输出
     */
    protected boolean needPagination(AbstractPWGrid outputGrid) {
        // 当前行高超过最大高度
        int maxAdjustHeight = outputGrid.getContext().getMaxHeightToAdjust();
        int rowCursor = outputGrid.getRowCursor();
        int rowsCount = outputGrid.getRowsCount();
        // A cursor past the last template row means there is no row left to measure.
        if(rowCursor >= rowsCount) {
            return false; // 指针到头了，不需要再换页
        }
           
        AbstractPWGridRow row = outputGrid.getRow(rowCursor);
        int rowHeight = row.getHeight();
        // Strictly greater: a row exactly as tall as the remaining height still fits on this page.
        if(rowHeight > maxAdjustHeight) {
            return true; // 行超过最大行高
        }

        return false;
    }
    
    @Override
    protected void executePagination(PWDataGrid outputGrid) {
        cacheOutput(outputGrid);
        // A value of -1 means the pool has no position for this grid, so the header height is the
        // start of the page.
        int relativeY = getRelativeContext().scanYFromEveryPagePool(outputGrid);
        int startY = getHeaderHeight();
        if(relativeY!=-1){
        	startY = relativeY;
        }

        outputGrid.setPageIndex(outputGrid.getPageIndex() + 1);
        Rectangle rectangle = outputGrid.getRectangle();
        rectangle.setRect(rectangle.getX(), startY, rectangle.getWidth(), rectangle.getHeight());
        // Available height is the empty page height minus footer, start Y and the reserved stat
        // height, e.g. 800 - 40 - 60 - 50 = 650.
        outputGrid.getContext()
            .setMaxHeightToAdjust((int)(getRelativeContext().getEmptyPage().getRectangle().height - getFooterHeight() - startY - statRowHeight));
        
        //重新输出标题行
        executeTitleRows();
    }

    @Override
    public void cacheOutput(AbstractPrintWidget outputWidget) {
        PWDataGrid grid = (PWDataGrid)outputWidget;
        super.cacheOutput(grid);
        // Resetting the cursor and clearing page stats makes the next page's per-page totals start
        // from zero.
        grid.getContext().setRowCursor(0); // 设为0，等待后面的换页重新输出
        statSet.clearPageStat();
    }
    
    @Override
    public IWholeRowPageRunner createWholeRowPageRunner() {
        IWholeRowPageRunner wholeRowPageRunner = super.createWholeRowPageRunner();
        // An unsupported runner from the base is returned as is; otherwise the choice depends on
        // whether titles repeat on every page.
        if(wholeRowPageRunner instanceof NotSupportWholeRowPageRunner) {
            return wholeRowPageRunner;
        }
        
        if(getOutputWidget().isTitleRowEveryPage()) {
            return new MergeSumTitleStatEveryWholeRowPageRunner((AbstractPWGrid)getOutputWidget());
        }
        return new MergeSumWholeRowPageRunner((AbstractPWGrid)getOutputWidget());
    }
}
