/*
 * Chooses one concrete grid runner for a data grid from its row types and settings, then forwards
 * execution and output setup to it. setWidget must run first, because execute and beginOutput both
 * call the delegate it creates.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.runner.AbstractRunner;
import kd.bos.print.core.model.widget.runner.grid.subGrid.HSubGridRunner;
import kd.bos.print.core.model.widget.runner.grid.subGrid.VSubGridRunner;

public class DataGridRunner extends AbstractRunner<PWDataGrid> {
    /**
     * The delegate is not cleared in setWidget, so a sub grid whose direction is neither bottom
     * nor right keeps the runner it had before.
     */
    AbstractDataGridRunner runner = null;

    @Override
    public void setWidget(IPrintWidget outputWidget) {
        super.setWidget(outputWidget);

        PWDataGrid outputGrid = getOutputWidget();

        boolean isExistGroupRow = false;
        boolean isMergeSummary = false;

        // Rows are scanned once: a group row stops the scan, while merge summary detection
        // continues through all rows.
        for (int i = 0; i < outputGrid.getRowsCount(); i++) {
            // 4：分组行
            if (outputGrid.getRow(i).getRowType() == 4) {
                isExistGroupRow = true;
                break;
            }
            // 2：明细行
            if (outputGrid.getRow(i).getRowType() == 2 && StringUtils.isNotBlank(((PWDetailRow)outputGrid.getRow(i)).getMergeByField())) {
                //按合并字段汇总，合并字段均在明细行时生效
                List<String> mergeByFieldList = new ArrayList<>();
                // The merge fields are separated by semicolons. For example, "a;b" enables merge
                // summary only if the row's cells bind both a and b.
                String mergeByField = (((PWDetailRow)outputGrid.getRow(i)).getMergeByField());
                Collections.addAll(mergeByFieldList, mergeByField.split(";"));

                List<String> dataRowFieldList = new ArrayList<>(10);
                for (int j = 0; j < outputGrid.getRow(i).getCellCount(); j++) {
                    dataRowFieldList.add(outputGrid.getRow(i).getCell(j).getBindField());
                }

                if (dataRowFieldList.containsAll(mergeByFieldList)) {
                    isMergeSummary = true;
                }
            }
        }

        // Priority order: group rows, then merge summary (only without fixed rows per page and
        // without sub data grids), fixed rows per page, a stat row on every page, a title row on
        // every page, sub grids, and finally the normal runner.
        if (isExistGroupRow) {
            runner = new GroupRunner();
        } else if (isMergeSummary && !outputGrid.isFixedRowAtPage()
                && (outputGrid.getSubDataGrids() == null || outputGrid.getSubDataGrids().isEmpty())) {
            if (PWidgetUtil.hasStatRowEveryPage(outputGrid)) {
                runner = new MergeSummaryStatRowRunner();
            } else {
                runner = new MergeSummaryRunner();
            }
        } else if (outputGrid.isFixedRowAtPage()) {
            runner = new TemplateRunner();
        } else if (PWidgetUtil.hasStatRowEveryPage(outputGrid)) {
            runner = new StatRowEveryPageRunner();
        } else if (outputGrid.isTitleRowEveryPage()) {
            runner = new TitleRowEveryPageRunner();
        } else if (outputGrid.isSubGrid()) {
            // 套表
            if ("bottom".equals(outputGrid.getSubGridDirection()) && !(runner instanceof VSubGridRunner)) {
                // A runner that is already of the needed sub grid type is kept.
                runner = new VSubGridRunner();

            } else if ("right".equals(outputGrid.getSubGridDirection()) && !(runner instanceof HSubGridRunner)) {
                runner = new HSubGridRunner();
            }
        }
        else {
            runner = new NormalRunner();
        }

    }

    /**
     * 控件执行入口，交由选定的表格执行器处理
     */
    @Override
    public void execute(IWidgetExecuteHelper helper) {
        runner.execute(helper);
    }

    @Override
    public void beginOutput(AbstractPrintWidget outputWidget) {
        // The delegate receives the splice context and widget before it starts output, so it uses
        // the same state as this runner.
        runner.setRelativeContext(getRelativeContext());
        runner.setWidget(outputWidget);
        runner.beginOutput(outputWidget);
    }
}
