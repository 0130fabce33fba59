/*
 * Lays out a data grid page by page from a fixed template. Each pass over the template rows writes
 * type 1 rows, repeats each type 2 row exactly fixedRowCount times from the collection iterator
 * (padding with blank rows when data runs out), and adds type 3 rows. It then caches the page
 * through executePagination. With no data visitor or an empty collection, the template is written
 * once with every row sent to executeTitleRow. The isExecuteBlankRow flag links executeBlankRow to
 * getFormulaValue, and a row taller than the space left raises a PrintException.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.awt.Rectangle;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.runner.support.IWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.NotSupportWholeRowPageRunner;

/**
 * 模板类型的输出执行器
 *
 */
public class TemplateRunner extends AbstractDataGridRunner {
    /**
     * True only while executeBlankRow is running; getFormulaValue reads it to return an empty
     * string instead of evaluating the formula.
     */
    private boolean isExecuteBlankRow;

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        super.execute(helper);
        PWDataGrid outputGrid = getOutputWidget();
        int fixedRowCount = outputGrid.getFixedRowCount();
        int rowCount = outputGrid.getRowsCount();
        R1PDataVisitor dataVisitor = getDataVisitor();
        if (dataVisitor == null) {
            executeNoDataGrid(outputGrid, fixedRowCount, rowCount);
        } else {
            CollectionField entryField = dataVisitor.getCollectionField(
                    outputGrid.getDatasource(), outputGrid.getKey());
            PdIterator iterator = entryField.iterator();
            outputGrid.getContext().setGridIterator(iterator);
            // Type 1 rows always print on the first page, and print on later pages only when
            // isDisplayEveryPage is set.
            boolean isFirstOutput = Boolean.TRUE;
            //无数据的情况下，只输出一次grid，且不输出数据
            if (!iterator.hasNext()) {
                executeNoDataGrid(outputGrid, fixedRowCount, rowCount);
            } else {
                // Each pass of this loop writes one page by walking all template rows once; it
                // stops when the iterator has no item left after a page.
                while (iterator.hasNext()) {
                    for (int i = 0; i < rowCount; i++) {
                        AbstractPWDataGridRow row = outputGrid.getRow(i);
                        row.setContext(outputGrid.getContext());
                        if (row.getRowType() == 1) {
                            if (isFirstOutput || row.isDisplayEveryPage()) {
                                executeTitleRow(outputGrid, row);
                            }
                        } else if (row.getRowType() == 2) {
                            // A type 2 row always fills exactly fixedRowCount lines per page: with
                            // fixedRowCount 3 and 5 items, page 1 gets items 1 to 3, and page 2
                            // gets items 4 and 5 plus one blank row.
                            for (int loop = 0; loop < fixedRowCount; loop++) {
                                if (iterator.hasNext()) {
                                    // The row is written with the iterator before next() is
                                    // called, so the iterator moves to the following item only
                                    // after the row is output.
                                    executeDetailRow(outputGrid, row, iterator);
                                    iterator.next();
                                } else {
                                    executeBlankRow(outputGrid, row);
                                }
                            }
                        } else if (row.getRowType() == 3 && (!iterator.hasNext() || row.isDisplayEveryPage())) {
                            // Type 3 rows print on the page where the data runs out, or on every
                            // page when isDisplayEveryPage is set.
                            executeStatRow(outputGrid, row);
                        }
                        // Advanced once per template row, not per repeated line, so the cursor
                        // follows the template row index until executePagination resets it to 0.
                        outputGrid.addRowCursor();
                    }
                    isFirstOutput = Boolean.FALSE;
                    //执行分页动作（刷入缓存）
                    executePagination(outputGrid);
                    //分页逻辑
                    if (iterator.hasNext()) {
                        //单页面内的统计数据清零
                        statSet.clearPageStat();
                        //页码加一，并重置可调整高度
                        outputGrid.setPageIndex(outputGrid.getPageIndex() + 1);
                        // Each new page starts with the full container height again, which is the
                        // limit beforeExecuteRow checks row heights against.
                        outputGrid.getContext().setMaxHeightToAdjust(outputGrid.getContext().getContainerHeight());
                    }
                }
            }
        }
        // Reached on both the data and no-data paths; it drops the output widget reference, so
        // recordPosition, which reads this.outputWidget, has to run before this.
        endOutput(outputGrid);
    }

    /**
     * 没有数据的时候，所有行按模板行输出
     *
     * @param outputGrid
     * @param fixedRowCount
     * @param rowCount
     */
    private void executeNoDataGrid(PWDataGrid outputGrid, int fixedRowCount, int rowCount) {
        // Every row goes through executeTitleRow here, type 3 rows included; a type 2 row is
        // written fixedRowCount times, and detailRowNumber advances once per copy, as it does in
        // executeBlankRow.
        for (int i = 0; i < rowCount; i++) {
            AbstractPWDataGridRow row = outputGrid.getRow(i);
            row.setContext(outputGrid.getContext());
            if (row.getRowType() == 2) {
                for (int loop = 0; loop < fixedRowCount; loop++) {
                    executeTitleRow(outputGrid, row);
                    detailRowNumber++;
                }
            } else {
                executeTitleRow(outputGrid, row);
            }
            outputGrid.addRowCursor();
        }
        // Exactly one page is cached on this path.
        executePagination(outputGrid);
    }

    /**
     * Writes one empty line for a type 2 row by passing a field lookup that returns
     * NullField.get() for every field.
     */
    private void executeBlankRow(PWDataGrid outputGrid, AbstractPWGridRow row) {
        isExecuteBlankRow = true;
        //执行详细数据行迭代时传空的字段
        executeRow(outputGrid, row, (ds, field) -> NullField.get());
        // The flag is cleared right after, so later detail rows evaluate formulas normally; the
        // blank line still counts in detailRowNumber.
        isExecuteBlankRow = false;
        detailRowNumber++;
    }

    /**
     * 执行空数据行时的公式需要设置为空
     * 重写方法根据标识设置公式默认值为空
     *
     * @param formulaData
     * @param outputGrid
     * @param outputCell
     * @param helper
     * @param visitor
     * @return
     */
    @Override
    protected String getFormulaValue(List<Object> formulaData, AbstractPrintWidget outputGrid, AbstractPrintWidget outputCell, IWidgetExecuteHelper helper, GridDataVisitor visitor) {
        if (isExecuteBlankRow) {
            return "";
        }
        return super.getFormulaValue(formulaData, outputGrid, outputCell, helper, visitor);
    }

    @Override
    public void endOutput(AbstractPrintWidget outputWidget) {
        this.outputWidget = null;
    }

    @Override
    protected boolean isAdjuestHeightRow(AbstractPWGridRow outputRow) {
        return false;
    }

    @Override
    public void recordPosition(AbstractPWGrid grid) {
        // The grid height is rebuilt from the rows actually output by summing the height of each
        // row's first cell; rows without a cell 0 add nothing.
        List<AbstractPWGridRow> outputRows = ((AbstractPWGrid) this.outputWidget).getOutputRows();
        AbstractPWGridCell cell;
        double gridHeight = 0d;
        for (AbstractPWGridRow row : outputRows) {
            if ((cell = row.getCell(0)) == null) {
                continue;
            }
            gridHeight += cell.getRectangle().getHeight();
        }
        Rectangle rectangle = grid.getRectangle();
        // Only the height changes: for first cells 20, 20 and 30 high, the grid keeps its x, y and
        // width and becomes 70 high.
        rectangle.setRect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), gridHeight);
        //grid加入画布元素时，同时加入跨页相对位置
        if (outputWidget.isCanvasWidget()) {
            // A canvas grid is recorded again here, after its final height is known.
            getRelativeContext().recordPosition(grid);
        }
    }

    @Override
    public void beginOutput(AbstractPrintWidget outputWidget) {
        //grid作为画布中的元素时，需要记入跨页时的相对位置
        if (outputWidget.isCanvasWidget()) {
            getRelativeContext().recordPosition(outputWidget);
        }
    }

    @Override
    protected void beforeExecuteRow(PWDataGrid outputGrid) {
        // The limit is the height still open on the page, which execute resets to the container
        // height at each new page.
        int maxAdjustHeight = outputGrid.getContext().getMaxHeightToAdjust();
        int rowCursor = outputGrid.getRowCursor();
        int rowHeight = outputGrid.getRow(rowCursor).getHeight();
        //如果一行的高度直接可以超出空间，则不能再执行输出，提示用户重新规划模板
        if (maxAdjustHeight < rowHeight) {
            // Paging cannot help here, because every page repeats the same template rows.
            throw new PrintException("0", ResManager.loadKDString("打印执行过程中遇到异常，异常原因：模板设计不合理，请检查数据表格设计时，是否超出画布。", "TemplateRunner_0", "bos-print-core", new Object[0]), 1);
        }
    }

    /**
     * 执行分页动作（刷入缓存）
     *
     * @param outputGrid
     */
    @Override
    protected void executePagination(PWDataGrid outputGrid) {
        // Caches the current page with no height test; execute calls this once per full pass over
        // the template rows.
        cacheOutput(outputGrid);
        //重置行游标
        outputGrid.getContext().setRowCursor(0);
    }

    /**
     * 模板类型不支持全行分页
     *
     * @return
     */
    @Override
    public IWholeRowPageRunner createWholeRowPageRunner() {
        IWholeRowPageRunner wholeRowPageRunner = super.createWholeRowPageRunner();
        //父类已返回不支持的执行器时直接返回
        if (wholeRowPageRunner instanceof NotSupportWholeRowPageRunner) {
            return wholeRowPageRunner;
        }
        // Either branch returns a NotSupportWholeRowPageRunner, so this runner never pages by
        // whole rows.
        return new NotSupportWholeRowPageRunner();
    }
}
