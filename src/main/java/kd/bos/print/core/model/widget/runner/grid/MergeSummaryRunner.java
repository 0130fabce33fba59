/*
 * Prints a data grid whose detail records are split by a merge-by field: the entry records are
 * copied, grouped by packageMergeData, printed group by group, and each group ends with
 * handMergeSummary. Title rows are printed at once or buffered for replay when they repeat on
 * every page. Under a splice context, output can stop in the middle of a group: the iterator and
 * group are saved in the context and execute returns. On the next run, groups before the saved one
 * are skipped and its iterator resumes.
 */
package kd.bos.print.core.model.widget.runner.grid;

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
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.runner.SpliceRelativeContext;
import kd.bos.print.core.model.widget.runner.support.IWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.MergeSumTitleEveryWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.MergeSumWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.NotSupportWholeRowPageRunner;

/**
 * @description: 合并汇总执行逻辑
 */
public class MergeSummaryRunner extends AbstractMergeSummaryRunner {
    /**
     * Title rows buffered when titles repeat on every page; null until the first one, replayed by
     * executeTitleRows.
     */
    private List<AbstractPWDataGridRow> titleRows;

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        super.execute(helper);
        PWDataGrid outputGrid = getOutputWidget();
        if (outputGrid.isHide()) {
            return;
        }
        int rowCount = outputGrid.getRowsCount();
        while (outputGrid.getRowCursor() < rowCount) {
            AbstractPWDataGridRow row = outputGrid.getRow(outputGrid.getRowCursor());
            row.setContext(outputGrid.getContext());
            if (row.getRowType() == 1) {
                if (!outputGrid.isTitleRowEveryPage()) {
                    executeTitleRow(outputGrid, row);
                } else {
                    if (titleRows == null) {
                        titleRows = new ArrayList<>();
                    }
                    titleRows.add(row);
                }
            } else if (row.getRowType() == 2) {
                // Replays titles before detail output; this does nothing unless rows were
                // buffered.
                executeTitleRows();
                R1PDataVisitor dataVisitor = getDataVisitor();
                if (dataVisitor == null) {
                    executeTitleRow(outputGrid, row);
                    outputGrid.addRowCursor();
                    continue;
                }
                CollectionField entryField =
                    dataVisitor.getCollectionField(outputGrid.getDatasource(), outputGrid.getKey());
                // packageMergeData gets a collection built from deepCopy results rather than the
                // entry's own row objects.
                List<DataRowSet> groupRowSets = new ArrayList<>(entryField.getValue().size());
                for (DataRowSet drs : entryField.getValue()) {
                    groupRowSets.add(drs.deepCopy());
                }
                String mergeByField = ((PWDetailRow)row).getMergeByField();
                // With a blank merge-by field, no detail records are printed for this row.
                if (StringUtils.isNotBlank(mergeByField)) {
                    Map<Object, List<DataRowSet>> dataRowSetEveryGroup = packageMergeData(new CollectionField(groupRowSets), (PWDetailRow)row);
                    Iterator<Map.Entry<Object, List<DataRowSet>>> it = dataRowSetEveryGroup.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<Object, List<DataRowSet>> next = it.next();
                        // The current group goes into the inherited group field, which
                        // handMergeSummary and the splice context both receive.
                        group = next.getKey();
                        List<DataRowSet> dataRowSetList = next.getValue();
                        PdIterator<?> iterator = null;
                        // When resuming, groups ahead of the saved one are skipped along with
                        // their summaries. The matching group takes the saved iterator, and the
                        // saved group is cleared so later groups start fresh iterators.
                        if(getRelativeContext() instanceof SpliceRelativeContext){
                            Object lastGroup = ((SpliceRelativeContext) getRelativeContext()).getGroup();
                            if (lastGroup != null) {
                                if (group.equals(lastGroup)) {
                                    iterator = (PdIterator) ((SpliceRelativeContext) getRelativeContext()).getGridDataMap().get(outputGrid.getId());
                                    ((SpliceRelativeContext) getRelativeContext()).setGroup(null);
                                } else {
                                    continue;
                                }
                            } else {
                                iterator = new CollectionField(dataRowSetList).iterator();
                            }
                        }
                        else {
                            iterator = new CollectionField(dataRowSetList).iterator();
                        }

                        outputGrid.getContext().setGridIterator(iterator);
                        // The saved-iterator lookup can yield null, in which case the group prints
                        // no records but still gets its summary.
                        while ((iterator != null) && iterator.hasNext()) {
                            executeDetailRow(outputGrid, row, iterator);
                            if(getRelativeContext() instanceof SpliceRelativeContext){
                                // The iterator is saved before iteratorNext, so a resumed run
                                // starts at the record just printed. Returning skips this group's
                                // summary and the final cacheOutput and endOutput.
                                if(((SpliceRelativeContext)getRelativeContext()).isSkipGrid()){
                                    ((SpliceRelativeContext)getRelativeContext()).setGridDataMap(outputGrid.getId(),iterator);
                                    ((SpliceRelativeContext)getRelativeContext()).setGroup(group);
                                    return;
                                }
                            }
                            iteratorNext(iterator, row, isOpenWholeRowPage());
                        }
                        // Called once per group after its records, including a group resumed from
                        // a saved iterator.
                        handMergeSummary(outputGrid, group);
                    }
                }
            } else if (row.getRowType() == 3) {
                // Cleared before the stat row and again after the loop.
                isNeedhandMergeSummar = false;
                executeStatRow(outputGrid, row);
            }
            outputGrid.addRowCursor();
        }
        isNeedhandMergeSummar = false;
        cacheOutput(outputGrid);
        endOutput(outputGrid);
    }

    /**
     * Acts only when a page break is needed. Titles are reprinted only if more records remain, so
     * no header is left on a page with no records. Relies on execute having set the grid iterator
     * first.
     */
    @Override
    protected void executePagination(PWDataGrid outputGrid) {
        if (!needPagination(outputGrid) && !needWholePagination(outputGrid)) {
            return;
        }
        judgeTitleRowOut(outputGrid);
        super.executePagination(outputGrid);
        if (outputGrid.getContext().getGridIterator().hasNext()) {
            executeTitleRows();
        }
    }

    private void executeTitleRows() {
        if (titleRows == null || titleRows.size() < 1) {
            return;
        }
        for (AbstractPWDataGridRow row : titleRows) {
            executeTitleRow((AbstractPWGrid)getOutputWidget(), row);
        }
    }

    /**
     * An unsupported runner from the parent is kept as is. Otherwise, the merge-summary variant is
     * chosen by whether titles repeat on every page.
     */
    @Override
    public IWholeRowPageRunner createWholeRowPageRunner() {
        IWholeRowPageRunner wholeRowPageRunner = super.createWholeRowPageRunner();
        if(wholeRowPageRunner instanceof NotSupportWholeRowPageRunner){
            return wholeRowPageRunner;
        }

        if(getOutputWidget().isTitleRowEveryPage()){
            return new MergeSumTitleEveryWholeRowPageRunner((AbstractPWGrid) getOutputWidget());
        }

        return new MergeSumWholeRowPageRunner((AbstractPWGrid) getOutputWidget());

    }
}
