/*
 * Emits a data grid in template row order with no grouping or per-page stats: title rows (type 1)
 * are printed, the data row (type 2) is repeated for each record, and total rows (type 3) are
 * printed once. The row cursor drives the walk over template rows. In a SpliceRelativeContext the
 * iterator is saved when the grid must be skipped, and restored on the next call.
 */
package kd.bos.print.core.model.widget.runner.grid;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.runner.SpliceRelativeContext;

/**
 * 不带有分组统计的表格Runner
 * 
 *
 */
public class NormalRunner extends AbstractDataGridRunner {

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        super.execute(helper);
        
        // 1. 输出前的初始化
        PWDataGrid outputGrid = (PWDataGrid)this.getOutputWidget();
        // A hidden grid stops here, so nothing is cached or ended for it.
        if(outputGrid.isHide()) {
            return;
        }
       
        int rowCount = outputGrid.getRowsCount();
        while(outputGrid.getRowCursor() < rowCount) {
            AbstractPWDataGridRow row = (AbstractPWDataGridRow)outputGrid.getRow(outputGrid.getRowCursor());
            row.setContext(outputGrid.getContext());
            if(row.getRowType() == 1) { // 表头行
                this.executeTitleRow(outputGrid, row);
            } else if(row.getRowType() == 2) { // 数据行
                R1PDataVisitor dataVisitor = this.getDataVisitor();
                if(dataVisitor == null) {
                    // Without a data visitor, the data row is printed once as a static row.
                    this.executeTitleRow(outputGrid, row);
                } else {
                    CollectionField entryField = dataVisitor.getCollectionField(outputGrid.getDatasource(), outputGrid.getKey());
                    PdIterator iterator = entryField.iterator();
                    if(this.getRelativeContext() instanceof SpliceRelativeContext) {
                        PdIterator temp = (PdIterator)((SpliceRelativeContext)this.getRelativeContext()).getGridDataMap().get(outputGrid.getId());                        
                        // A saved iterator from an earlier splice call replaces the fresh one, so
                        // output resumes mid-collection.
                        if(temp != null) {
                            iterator = temp;                           
                        }
                    }
                    outputGrid.getContext().setGridIterator(iterator);                            
                    while(iterator.hasNext()) {
                        this.executeDetailRow(outputGrid, row, iterator);
                        if(this.getRelativeContext() instanceof SpliceRelativeContext) {
                            if(((SpliceRelativeContext)this.getRelativeContext()).isSkipGrid()) {
                            	((SpliceRelativeContext)this.getRelativeContext()).setGridDataMap(outputGrid.getId(), iterator);
                                // Leaving here skips addRowCursor, cacheOutput and endOutput, so
                                // the next call resumes at the same template row.
                                return;
                            }
                        }
                         this.iteratorNext(iterator, row, isOpenWholeRowPage());
                    }
                }
            } else if(row.getRowType() == 3) { // 总计行
                this.executeStatRow(outputGrid, row);
            }
            outputGrid.addRowCursor();
        }
        this.cacheOutput(outputGrid);
        this.endOutput(outputGrid);
    }

	@Override
	protected boolean isOnlyTitleRow(PWDataGrid outputGrid) {
		// Always false, so this runner never treats the grid as having title rows only.
		return Boolean.FALSE;
	}

}
