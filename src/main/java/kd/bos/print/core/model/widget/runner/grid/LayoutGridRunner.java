/*
 * Prints a layout grid by passing each template row once to executeTitleRow, advancing the row
 * cursor after each. Output is cached and ended only after the loop, so both early exits matter.
 */
package kd.bos.print.core.model.widget.runner.grid;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridRow;
import kd.bos.print.core.model.widget.runner.SpliceRelativeContext;

/**
 * @description: 布局表格执行逻辑
 */
public class LayoutGridRunner extends AbstractGridRunner<PWLayoutGrid> {
    @Override
    public void execute(IWidgetExecuteHelper helper) {
        super.execute(helper);
        PWLayoutGrid outputGrid = getOutputWidget();
        int rowCount = outputGrid.getRowsCount();
        while (outputGrid.getRowCursor() < rowCount) {
            PWLayoutGridRow row = outputGrid.getRow(outputGrid.getRowCursor());
            executeTitleRow(outputGrid, row);
            if(getRelativeContext() instanceof SpliceRelativeContext){
                if(((SpliceRelativeContext)getRelativeContext()).isSkipGrid()){
                    // Returning here skips cacheOutput and endOutput and leaves the cursor on the
                    // row just printed.
                    return;
                }
            }
            outputGrid.addRowCursor();
            // When the grid prints on all pages and a page break is needed, the loop stops after
            // this row while still flushing output.
            if(getOutputWidget().getPrintAtPage() == PrintAtPage.All && needPagination(outputGrid)){
                break;
            }
        }
        cacheOutput(outputGrid);
        endOutput(outputGrid);
    }
}
