/*
 * Prints a data grid whose detail records are grouped by one field, by walking the template rows
 * in order with the grid's row cursor. Rows of type 1 are printed at once or, when titles repeat
 * on every page, buffered in titleRows and replayed before detail output and after each page
 * break. A type 4 row stores its position in groupRowCursor; from then on, the entry records are
 * reordered so equal group values sit together, and executeGroupRow prints that group row whenever
 * the group value changes. The last seen group value is kept in the grid context's groupValue map,
 * and per-group totals are read from statSet, which is cleared whenever a group's closing stat row
 * prints.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.awt.Rectangle;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NumberField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.GroupDesc;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWGroupRow;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.runner.support.DefaultWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.IWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.NotSupportWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.TitleEveryWholeRowPageRunner;
import kd.bos.print.core.model.widget.runner.support.TitleStatEveryWholeRowPageRunner;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.BeforeOutputRowEvent;

/**
 * @description: 分组执行逻辑
 */
public class GroupRunner extends AbstractDataGridRunner {
    /**
     * Title rows buffered only when the grid repeats titles on every page; null until the first
     * such row, then replayed by executeTitleRows.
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
        // Records the grid's starting Y so a forced page break on a group change can move the grid
        // back to this top position.
        getRelativeContext().setOutputGridActualY(outputGrid.getRectangle().getY());
        // The cursor advances at the end of each pass; the branch without a data visitor advances
        // it itself before continuing.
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
                // Buffered titles go out before the detail records; executeTitleRows does nothing
                // when none were buffered.
                if (outputGrid.isTitleRowEveryPage()) {
                    executeTitleRows();
                }
                R1PDataVisitor dataVisitor = getDataVisitor();
                // Without a data visitor the detail template is printed once as a static row.
                if (dataVisitor == null) {
                    executeTitleRow(outputGrid, row);
                    outputGrid.addRowCursor();
                    continue;
                }
                CollectionField entryField =
                    dataVisitor.getCollectionField(outputGrid.getDatasource(), outputGrid.getKey());
                // Keeps the unsorted list so it can be put back once this grid has printed.
                List<DataRowSet> ori = entryField.getValue();
                // Records are reordered only once a type 4 row has been met, so a group row placed
                // after the detail row leaves the order unchanged.
                if (groupRowCursor > -1) {
                    entryField.setValue(getEntryFieldValueAfterSort(outputGrid, entryField));
                }
                PdIterator iterator = entryField.iterator();
                outputGrid.getContext().setGridIterator(iterator);
                while (iterator.hasNext()) {
                    executeDetailRow(outputGrid, row, iterator);
                    iteratorNext(iterator, row, isOpenWholeRowPage());
                }
                // Restores the original record order on the entry field.
                entryField.setValue(ori);
            } else if (row.getRowType() == 3) {
                executeGroupStatRow(outputGrid, row);
            } else if (row.getRowType() == 4) {
                // Only the position is stored here; the group row itself prints later from
                // executeGroupRow, once per group.
                groupRowCursor = outputGrid.getRowCursor();
            }
            outputGrid.addRowCursor();
        }
        cacheOutput(outputGrid);
        endOutput(outputGrid);
    }

    @Override
    protected void executeDetailRow(PWDataGrid outputGrid, AbstractPWDataGridRow row, PdIterator iterator) {
        // A plugin may cancel a record; a cancelled record also skips group handling, so its group
        // value is never compared or stored.
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            BeforeOutputRowEvent evt = new BeforeOutputRowEvent(row, iterator);
            evt.setGrid(outputGrid);
            pluginProxy.fireBeforeOutputRow(evt);
            if (evt.isCancleOutput()) {
                return;
            }
        }
        // Returns the template group row when grouping is active, or null otherwise, whether or
        // not it printed anything for this record.
        PWGroupRow groupRow = executeGroupRow(outputGrid, iterator);

        // 输出剩余内容
        if (groupRow != null && groupRow.isRemainContent()) {
            // Fields from the grid's own data source are read from the current record; fields from
            // any other source come from the data helper.
            executeRow(outputGrid, groupRow, (ds, field) -> {
                if (StringUtils.equals(outputGrid.getDatasource(), ds)) {
                    return iterator.getField(field.getField());
                }
                return helper.getDataHelper().getFieldValue(ds, field.getField());
            });
        }
        if(isOpenWholeRowPage() && outputGrid.getContext().isRowPagination()){//按行分页时，分割数据行，采用继续遍历当前行的方式
            // After a row-based page split, context row type 4 re-runs this method for the same
            // record so group handling repeats; type 2 prints the detail row; any other type
            // prints nothing more.
            if(outputGrid.getContext().getRowType() == 4){
                executeDetailRow(outputGrid,row,iterator);
            }
            else if(outputGrid.getContext().getRowType() == 2){
                super.executeDetailRow(outputGrid, row, iterator);
            }
        }
        else {
            super.executeDetailRow(outputGrid, row, iterator);
        }
    }

    /**
     * Returns the entry records reordered by group value: distinct non-blank values in first-seen
     * order, then blank values, each followed by all records holding it in their original order.
     * Example: values A, "", B, A, null give the order A, B, "", null, and the rows A1, A2, B, "",
     * null.
     */
    private List<DataRowSet> getEntryFieldValueAfterSort(PWDataGrid outputGrid, CollectionField entryField) {
        PWGroupRow groupRow = (PWGroupRow)outputGrid.getRow(groupRowCursor);
        GroupDesc groupDesc = groupRow.getGroupDesc();
        String groupField = groupDesc.getGroupField();
        // LinkedHashSet keeps the first-seen order and drops repeated values, so each group is
        // collected once.
        LinkedHashSet<Object> lhs = new LinkedHashSet<>();
        LinkedHashSet<Object> blank = new LinkedHashSet<>(16);
        for (DataRowSet drs : entryField.getValue()) {
            Field field = drs.getField(groupField);
            Object value = field.getValue();
            if (field instanceof NumberField) {
                // A missing number, or a zero in a number field set not to show zeros, prints as
                // blank, so it joins the blank group and sorts last with the empty text values.
                if (value == null || !((NumberField)field).isShowZero() && BigDecimal.ZERO.compareTo(new BigDecimal(value.toString())) == 0) {
                    blank.add(value);
                } else {
                    lhs.add(value);
                }
            } else {
                if (StringUtils.isNotBlank(value)) {
                    lhs.add(value);
                } else {
                    blank.add(value);
                }
            }
        }
        // Blank values are appended after all non-blank ones, so blank groups print last.
        lhs.addAll(blank);
        List<DataRowSet> dataRowSetList = new ArrayList<>(16);
        for (Object o : lhs) {
            for (DataRowSet drs : entryField.getValue()) {
                // Objects.equals lets null match null. A hidden zero and a null are still
                // different values, so they form separate groups placed next to each other.
                if (Objects.equals(drs.getField(groupField).getValue(), o)) {
                    dataRowSetList.add(drs);
                }
            }
        }
        return dataRowSetList;
    }

    /**
     * Replays the buffered title rows on the current page; does nothing when none were buffered.
     */
    private void executeTitleRows() {
        if (titleRows == null || titleRows.size() < 1) {
            return;
        }
        for (AbstractPWDataGridRow row : titleRows) {
            executeTitleRow((AbstractPWGrid)getOutputWidget(), row);
        }
    }

    /**
     * Acts only when a page break is needed. It runs judgeTitleRowOut before the inherited break,
     * then reprints the buffered titles at the top of the new page.
     */
    @Override
    protected void executePagination(PWDataGrid outputGrid) {
        if (!needPagination(outputGrid) && !needWholePagination(outputGrid)) {
            return;
        }
        judgeTitleRowOut(outputGrid);
        super.executePagination(outputGrid);
        executeTitleRows();
    }

    /**
     * Decides whether the current record opens a new group. On the first record (no stored group
     * value) it stores the group field and prints the group row. Later, when the stored value
     * differs from the record's value, it prints every closing stat row, clears group totals,
     * optionally starts a new page, prints the group row and stores the new value. Example: stored
     * "A", record "B" closes group A, then opens B.
     */
    private PWGroupRow executeGroupRow(PWDataGrid outputGrid, PdIterator iterator) {
        String gridds = outputGrid.getDatasource();
        PWGroupRow groupRow = null;
        int rowCount = outputGrid.getRowsCount();
        if (groupRowCursor > -1) {
            groupRow = (PWGroupRow)outputGrid.getRow(groupRowCursor);
            GroupDesc groupDesc = groupRow.getGroupDesc();
            String groupField = groupDesc.getGroupField();
            boolean isDividePage = groupDesc.isDividePageWhenDifferent();

            Map<String, Object> groupValue = outputGrid.getContext().getGroupValue();
            if (groupValue == null) {
                Map<String, Object> gv = new HashMap<>(2);
                // The whole Field is stored, not its raw value; comparisons later go through
                // getValue.
                gv.put(groupField, iterator.getField(groupField));
                outputGrid.getContext().setGroupValue(gv);
                executeRow(outputGrid, groupRow, (ds, field) -> {
                    if (StringUtils.equals(gridds, ds)) {
                        return iterator.getField(field.getField());
                    }
                    return helper.getDataHelper().getFieldValue(ds, field.getField());
                });
                if(isOpenWholeRowPage() && outputGrid.getContext().isRowPagination()){//按行分页时，清空groupValue
                    // With the map set to null, the next record takes this first-record branch
                    // again.
                    gv.clear();
                    outputGrid.getContext().setGroupValue(null);
                }
            } else {
                Field groupFiledValue = (Field)groupValue.get(groupField);
                Field filedValue = iterator.getField(groupField);
                // A stored null value never counts as a change, while a stored value followed by a
                // null record value does.
                if (groupFiledValue.getValue() != null && !groupFiledValue.getValue().equals(filedValue.getValue())) {
                    int groupStatRowCursor = -1;
                    // Scans every template row. Each type 3 row holding a stat type 18 cell is
                    // printed with group totals; the break leaves only the cell loop, so several
                    // such rows can each print.
                    for (int i = 0; i < rowCount; i++) {
                        AbstractPWDataGridRow row = outputGrid.getRow(i);
                        if(row.getRowType() == 3){
                            int cellCount = row.getCellCount();
                            for (int j = 0; j < cellCount; j++) {
                                ACellValue cellValue = row.getCell(j).getCellValue();
                                if (cellValue instanceof CellValueStat && ((CellValueStat)cellValue).getStatType() == 18) {
                                    groupStatRowCursor = i;
                                    executeRow(outputGrid, outputGrid.getRow(groupStatRowCursor), (ds, field) -> getGroupStatVal(ds,(CellValueStat)field));
                                    // When a page break is needed and the stat row reports
                                    // remaining content, it is executed a second time to print the
                                    // rest.
                                    if (needPagination(outputGrid) && outputGrid.getRow(groupStatRowCursor).isRemainContent()) {
                                        executeRow(outputGrid, outputGrid.getRow(groupStatRowCursor), (ds, field) -> getGroupStatVal(ds,(CellValueStat)field));
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // Totals are cleared only if a closing stat row was printed; otherwise they
                    // keep adding up across groups.
                    if (groupStatRowCursor > -1) {
                        statSet.clearGroupStat();
                    }
                    // Group change with page division: flushes the current page, moves to the next
                    // page index and resets the grid top to its starting Y. The height left for
                    // rows is the empty page height minus footer and Y; for example, 1000 - 50 -
                    // 100 = 850.
                    if (isDividePage) {
                        cacheOutput(outputGrid);
                        outputGrid.setPageIndex(outputGrid.getPageIndex() + 1);
                        //跳转到下一页，重置y轴起始位置
                        double y = getRelativeContext().getOutputGridActualY();
                        Rectangle rectangle = outputGrid.getRectangle();
                        rectangle.setRect(rectangle.getX(), y, rectangle.getWidth(), rectangle.getHeight());
                        outputGrid.getContext().setMaxHeightToAdjust(getRelativeContext().getEmptyPage().getRectangle().height - getFooterHeight() - (int)y);
                        executeTitleRows();
                    }
                    executeRow(outputGrid, groupRow, (ds, field) -> {
                        if (StringUtils.equals(gridds, ds)) {
                            return iterator.getField(field.getField());
                        }
                        return helper.getDataHelper().getFieldValue(ds, field.getField());
                    });
                    // gv is the map already held by the context, so put replaces the stored Field
                    // for the group field.
                    if (!isOpenWholeRowPage() || (isOpenWholeRowPage() && !outputGrid.getContext().isRowPagination())) {//按行分页时，分页后执行分组行，不更新groupValue
                        Map<String, Object> gv = outputGrid.getContext().getGroupValue();
                        gv.put(groupField, filedValue);
                        outputGrid.getContext().setGroupValue(gv);
                    }
                }
            }
        }
        return groupRow;
    }

    /**
     * Prints a group stat row with values from statSet, after letting a plugin cancel it. While
     * the row reports remaining content the method calls itself, so the plugin event fires again
     * for each continuation.
     */
    private void executeGroupStatRow(PWDataGrid outputGrid, AbstractPWDataGridRow row) {
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            BeforeOutputRowEvent evt = new BeforeOutputRowEvent(row, helper.getDataHelper());
            evt.setGrid(outputGrid);
            pluginProxy.fireBeforeOutputRow(evt);
            if (evt.isCancleOutput()) {
                return;
            }
        }
        executeRow(outputGrid, row, (ds, field) -> getGroupStatVal(ds,(CellValueStat)field));
        if (row.isRemainContent()) {
            executeGroupStatRow(outputGrid, row);
        }
    }

    /**
     * Resolves a stat cell's value. Stat type 6 yields empty text. A non-zero stat type on the
     * grid's own source reads statSet under the key field plus "_" plus type, e.g. "amount_1".
     * Anything else comes from the data helper.
     */
    private Field getGroupStatVal(String ds,CellValueStat cellField) {
        String gridds = getOutputWidget().getDatasource();
        if (cellField.getStatType() == 6) {
            return new TextField("");
        }
        if (StringUtils.equals(gridds, ds) && cellField.getStatType() != 0) {
            return statSet.getStatValue(cellField.getField() + "_" + cellField.getStatType());
        }
        return helper.getDataHelper().getFieldValue(ds, cellField.getField());
    }

    /**
     * An unsupported runner from the parent is kept as is. Otherwise, title-and-stat repetition
     * takes precedence over title-only repetition, and the default runner covers neither.
     */
    @Override
    public IWholeRowPageRunner createWholeRowPageRunner() {
        IWholeRowPageRunner wholeRowPageRunner = super.createWholeRowPageRunner();
        if(wholeRowPageRunner instanceof NotSupportWholeRowPageRunner){
            return wholeRowPageRunner;
        }
        PWDataGrid outputGrid = getOutputWidget();

        if(PWidgetUtil.hasTitleRowStatRowEveryPage(outputGrid)){
            return new TitleStatEveryWholeRowPageRunner(outputGrid);
        }

        if(outputGrid.isTitleRowEveryPage()){
            return new TitleEveryWholeRowPageRunner(outputGrid);
        }

        return new DefaultWholeRowPageRunner(outputGrid);
    }
}
