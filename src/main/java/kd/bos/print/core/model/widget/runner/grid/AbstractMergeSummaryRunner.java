/*
 * Groups the rows of a print data grid by one or more merge-by fields, folds the merge-summary
 * columns of each group into the group's first record, and then visually merges those cells across
 * the printed rows. packageMergeData prepares the data. It groups entry records by a key built
 * from the merge-by values, sums numbers or comma-joins text into the first record, and stores
 * that record's id as TRUE in the grid context's merge type map. executeDetailRow reads the map
 * while rendering and sets the merged flag on the row it has just output. When a page is cached,
 * handMergeSummary finds the last merged detail row, and mergeCell stretches that row's merge and
 * summary cells over the later unmerged detail rows, removing their cells.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.awt.Rectangle;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.NumberField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridCell;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.context.GridExecuteContext;
import kd.bos.print.core.model.widget.runner.SpliceRelativeContext;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.BeforeOutputRowEvent;

/**
 * Detail-row runner whose merge state passes between methods through each output row's merged flag
 * and the grid context's merge type map.
 */
public class AbstractMergeSummaryRunner extends AbstractDataGridRunner {

    /**
     * Passed unchanged to handMergeSummary on each cacheOutput call.
     */
    protected Object group;

    /**
     * When false, cacheOutput skips handMergeSummary and hands the page straight to the parent
     * runner.
     */
    protected boolean isNeedhandMergeSummar = true;

    //是否需要重新计算文本分页
    private boolean isCacheOutput = false;

    /**
     * Joins the per-field parts of a group key in getFinallyMergeKey, and the parts of the
     * blank-group key in packageMergeData.
     */
    private static final String SPLICT = "&";

    /**
     * Separator of the merge-by field list; for example "a;b" names the two fields a and b.
     */
    private static final String MERGE_BY_SPLIT = ";";

    /**
     * When isOnlyTitleRow is true for the grid and a detail row has already been output, the
     * method returns without calling the parent, so nothing is cached. Otherwise isCacheOutput is
     * raised before handMergeSummary, so mergeCell re-wraps the summary text for this page only.
     */
    @Override
    public void cacheOutput(AbstractPrintWidget outputWidget) {
        PWDataGrid outputGrid = (PWDataGrid) outputWidget;
        GridExecuteContext context = outputGrid.getContext();
        if (isOnlyTitleRow(outputGrid) && context.isDetailRowHasOutput()) {
            return;
        }
        if (outputWidget instanceof PWDataGrid && isNeedhandMergeSummar) {
            isCacheOutput = true;
            handMergeSummary((PWDataGrid) outputWidget, group);
        }
        super.cacheOutput(outputWidget);
    }

    /**
     * Finds the anchor row for merging and folds every later unmerged detail row on the page into
     * it.
     */
    protected void handMergeSummary(PWDataGrid dataGrid, Object group) {
        PWDetailRow firstMergeDetailRow = null;
        //记录首行的合并的行
        int startRowIdx = 0;
        List<AbstractPWDataGridRow> outputRows = dataGrid.getOutputRows();
        int lastIndex = outputRows.size();
        //倒序计数
        int currentIndex = lastIndex;
        // Flagging the first detail row as merged means the backward scan below always finds an
        // anchor whenever the page holds any detail row.
        for (AbstractPWDataGridRow outputRow : outputRows) {
            if (outputRow instanceof PWDetailRow) {
                outputRow.setMerged(true);
                break;
            }
        }
        ListIterator<AbstractPWDataGridRow> listIterator = outputRows.listIterator(lastIndex);
        while (listIterator.hasPrevious()) {
            AbstractPWDataGridRow previous = listIterator.previous();
            if (previous instanceof PWDetailRow && previous.getMerged()) {
                // currentIndex is decremented only after the check, so it ends one past the found
                // row. With five rows and a match at index 3, startRowIdx is 4, which is the first
                // row to fold in.
                startRowIdx = currentIndex;
                firstMergeDetailRow = (PWDetailRow) previous;
                break;
            }
            currentIndex--;
        }
        // Null only when the page holds no detail row.
        if (firstMergeDetailRow != null) {
            Set<Integer> sumIdxList = getSumIndex(firstMergeDetailRow.getMergeSummaryField(), firstMergeDetailRow);
            mergeCell(firstMergeDetailRow, dataGrid, startRowIdx, getMergeIndex(firstMergeDetailRow.getMergeByField(), firstMergeDetailRow), sumIdxList);
        }
    }

    /**
     * Renders one detail row and tags it with the group-start flag computed by packageMergeData. A
     * plugin may cancel the row before anything is output.
     */
    @Override
    protected void executeDetailRow(PWDataGrid outputGrid, AbstractPWDataGridRow row, PdIterator iterator, boolean executeRemainRow) {
        // 触发行渲染事件
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            BeforeOutputRowEvent evt = new BeforeOutputRowEvent(row, iterator);
            evt.setGrid(outputGrid);
            pluginProxy.fireBeforeOutputRow(evt);
            if (evt.isCancleOutput()) {
                return;
            }
        }
        // The row starts a group only if its id was stored as TRUE in the merge type map. Records
        // missing from the map count as unmerged.
        boolean merge = false;
        Object current;
        if ((current = iterator.current()) instanceof DataRowSet) {
            Field idField = ((DataRowSet) current).getField("id");
            Boolean mergeValue = (Boolean) outputGrid.getContext().getMergeTypeMap().get(idField.toString());
            merge = mergeValue != null && mergeValue;

        }
        String gridds = outputGrid.getDatasource();
        // Resolves each cell's field. Fields of the grid's own datasource come from the current
        // record. A field-less reference to another datasource reads the last dot-separated
        // segment from the current record, so "a.b.price" reads "price". Anything else goes
        // through the data helper.
        executeRow(outputGrid, row, (ds, field) -> {
            if (StringUtils.equals(gridds, ds)) {
                Field fieldValue = iterator.getField(field.getField());
                return fieldValue;

            } else if (!StringUtils.equals(gridds, ds) && field == null) {
                String[] keys = ds.split("\\.");
                String valueKey = "";
                if (keys.length > 0) {
                    valueKey = keys[keys.length - 1];
                }
                return iterator.getField(valueKey);
            } else {
                Field fieldValue = helper.getDataHelper().getFieldValue(ds, field.getField());
                return fieldValue;
            }
        });

        // With whole-row pagination on and the context reporting row pagination, the method
        // returns before the output row is flagged, counted or recorded as output.
        if (isOpenWholeRowPage()) {
            if (outputGrid.getContext().isRowPagination()) {
                return;
            }
        }

        // The flag goes on the last output row; handMergeSummary and mergeCell later read it to
        // find anchors and the rows to fold in.
        List<AbstractPWDataGridRow> outputRows;
        if (!CollectionUtils.isEmpty(outputRows = outputGrid.getOutputRows())) {
            outputRows.get(outputRows.size() - 1).setMerged(merge);
        }
        outputGrid.getContext().setDetailRowHasOutput(true);

        // Remaining-content passes skip this step, so detailRowNumber and the statistics advance
        // once per record.
        if (!executeRemainRow) {
            detailRowNumber++;
            doStat(iterator);
        }
        if (getRelativeContext() instanceof SpliceRelativeContext) {
            if (((SpliceRelativeContext) getRelativeContext()).isSkipGrid()) {
                return;
            }
        }
        // Recurses with executeRemainRow true, so the overflow part is rendered without being
        // counted as a new record.
        if (row.isRemainContent()) {
            executeDetailRow(outputGrid, row, iterator, true);
        }
    }

    /**
     * Stretches each merge and summary cell of currentRow by the height of the matching cell in
     * every later unmerged detail row, then blanks and removes those cells. Non-detail rows and
     * rows already flagged merged are skipped, but the loop keeps going past them. For example, an
     * anchor cell 20 high that absorbs rows 20 and 30 high ends up 70 high with the same width.
     */
    private void mergeCell(AbstractPWDataGridRow currentRow, PWDataGrid dataGrid, int startRowIdx, List<Integer> mergeColIdxs, Set<Integer> sumIdxs) {
        List<AbstractPWDataGridRow> outputRows = dataGrid.getOutputRows();

        // 首行需要合并的单元格设置
        Map<Integer, PWDataGridCell> currentRowMergeFieldCells = new HashMap<>(mergeColIdxs.size());
        for (Integer mergeColId : mergeColIdxs) {
            currentRowMergeFieldCells.put(mergeColId, currentRow.getCell(mergeColId));
        }
        for (int r = startRowIdx; r < outputRows.size(); r++) {
            AbstractPWDataGridRow row = outputRows.get(r);
            if (row instanceof PWDetailRow && !row.getMerged()) {
                for (Integer mergeColIdx : mergeColIdxs) {
                    PWDataGridCell mergeFieldCell = currentRowMergeFieldCells.get(mergeColIdx);
                    PWDataGridCell nextMergeFieldCell = row.getCell(mergeColIdx);
                    // The two-argument Rectangle has x and y of 0, so only width and height carry
                    // over.
                    Rectangle rect = new Rectangle(mergeFieldCell.getRectangle().width, mergeFieldCell.getRectangle().height + nextMergeFieldCell.getRectangle().height);
                    mergeFieldCell.setRectangle(rect);
                    nextMergeFieldCell.setOutputText("");
                    borderProcess(row, mergeColIdx);
                }
                // Summary columns are stretched the same way, but each anchor cell is fetched from
                // currentRow on every pass instead of from the map above.
                for (Integer sumColIdx : sumIdxs) {
                    PWDataGridCell sumCell = currentRow.getCell(sumColIdx);
                    PWDataGridCell nextSumCell = row.getCell(sumColIdx);
                    sumCell.setRectangle(new Rectangle(sumCell.getRectangle().width, sumCell.getRectangle().height + nextSumCell.getRectangle().height));
                    nextSumCell.setOutputText("");
                    borderProcess(row, sumColIdx);
                }
            }
        }
        // Only on the cacheOutput path. Each summary cell's text is re-wrapped with at least its
        // merged width and height, at most the empty page's width, and at most the row's maximum
        // adjustable height. Text that does not fit is stored in the grid iterator's current
        // record under the cell's bind field, but only when more records follow and both the
        // remainder and the bind field are non-blank.
        if (isCacheOutput) {
            for (Integer sumColIdx : sumIdxs) {
                PWDataGridCell sumCell = currentRow.getCell(sumColIdx);
                int h = (int) sumCell.getRectangle().getHeight();
                int w = (int) sumCell.getRectangle().getWidth();
                AdjustHeightUtil.AdjustInfo adjustInfo = AdjustHeightUtil.getInstance().adjustHeight(
                        new LineWrapParam.Builder(sumCell.getOutputText(), sumCell.getLineWrapRule())
                                .style(StyleAccess.getStyle(sumCell))
                                .wordFlex(sumCell.isWordFlex())
                                .minW(w).maxW(getRelativeContext().getEmptyPage().getRectangle().width)
                                .minH(h).maxH(currentRow.getMaxHeightToAdjust())
                                .build());
                String outputText = adjustInfo.getUsedText();
                sumCell.setOutputText(outputText);
                String remainText = adjustInfo.getRemainText();
                PdIterator gridIterator = dataGrid.getContext().getGridIterator();
                if (gridIterator != null && gridIterator.hasNext()) {
                    DataRowSet data = (DataRowSet) gridIterator.current();
                    String bindField = sumCell.getBindField();
                    if (StringUtils.isNotBlank(remainText) && StringUtils.isNotBlank(bindField)) {
                        data.put(bindField, new TextField(remainText));
                    }
                }
            }
            // Cleared so that the next re-wrap needs another cacheOutput call.
            isCacheOutput = false;
        }

        // Marks the last output row as merged, so a later backward scan in handMergeSummary stops
        // there and only rows output after it can be folded in.
        if (outputRows.size() > 0) {
            outputRows.get(outputRows.size() - 1).setMerged(true);
        }
    }

    /**
     * Gives the left neighbour's right edge the style of its own left border, then sets the folded
     * cell to null in the row. For example, when column 2 is folded, cell 1's right border takes
     * cell 1's left border style.
     */
    private void borderProcess(AbstractPWDataGridRow row, Integer mergeColIdx) {
        PWDataGridCell leftCell;
        if ((leftCell = row.getCell(mergeColIdx - 1)) != null) {
            Style leftStyle = leftCell.getStyle();
            StyleAttributes leftSa = leftStyle.getNewAttribute();
            leftSa.setBorderLineStyle(Styles.Position.RIGHT, leftSa.getBorderLineStyle(Styles.Position.LEFT));
            leftCell.setStyle(Styles.getStyle(leftSa));
        }
        row.setCell(mergeColIdx, null);
    }

    /**
     * Returns the distinct merge-by values of the entry records in first-seen order, preferring
     * display values, with blank values placed last. For example, "B", "", "A", "B" gives [B, A,
     * ""].
     */
    protected LinkedHashSet<Object> getMergeFieldSort(String mergeByField, CollectionField entryField) {
        LinkedHashSet<Object> lhs = new LinkedHashSet<>();
        LinkedHashSet<Object> blank = new LinkedHashSet<>(16);
        for (DataRowSet drs : entryField.getValue()) {
            Field field = drs.getField(mergeByField);
            Object value = field.getValue();
            Object displayVal = field.getDisplayVal();
            if (StringUtils.isNotBlank(displayVal)) {
                value = displayVal;
            }
            // A number counts as blank only when zeros are hidden and it equals zero, such as
            // "0.00". A value that does not parse as a number is kept as a normal value.
            if (field instanceof NumberField) {
                try {
                    if (!((NumberField) field).isShowZero() && BigDecimal.ZERO.compareTo(new BigDecimal(value.toString())) == 0) {
                        blank.add(value);
                    } else {
                        lhs.add(value);
                    }
                } catch (NumberFormatException ex) {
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
        lhs.addAll(blank);
        return lhs;
    }

    /**
     * Groups the entry records for merged output and returns them keyed by merge key, in
     * first-seen group order. Within a group, every summary field is folded into the first record
     * and cleared in the others. The first record's id is registered in the merge type map that
     * executeDetailRow reads.
     */
    protected Map<Object, List<DataRowSet>> packageMergeData(CollectionField collectionField, PWDetailRow detailRow) {
        PWDataGrid outputWidget = getOutputWidget();
        List<String> mergeSummaryField = detailRow.getMergeSummaryField();
        String mergeByField = detailRow.getMergeByField();

        int cellCount = detailRow.getCellCount();
        String gridds = outputWidget.getDatasource();

        List<DataRowSet> rowSetList = collectionField.getValue();
        // 合并单元格的公式数据处理
        for (int i = 0; i < cellCount; i++) {
            PWDataGridCell cell = detailRow.getCell(i);
            List<Object> formulaData = cell.getFormulaData();
            // Applies only to cells with formula data and a blank datasource. Each record gets the
            // result as text under "CELL@Formula-" plus the column index, for example
            // "CELL@Formula-3".
            if (!StringUtils.isNotBlank(cell.getDatasource()) && !CollectionUtils.isEmpty(formulaData)) {
                String bindField = "CELL@Formula-" + i;
                for (DataRowSet dataRowSet : rowSetList) {
                    String value = getFormulaValue(formulaData, outputWidget, cell, getWidgetHelper(), (ds, field1) -> {
                        if (StringUtils.equals(gridds, ds)) {
                            Field fieldValue = dataRowSet.getField(field1.getField());
                            return fieldValue;
                        } else if (!StringUtils.equals(gridds, ds) && field1 == null) {
                            String[] keys = ds.split("\\.");
                            String valueKey = "";
                            if (keys.length > 0) {
                                valueKey = keys[keys.length - 1];
                            }
                            return dataRowSet.getField(valueKey);

                        } else {
                            Field fieldValue = helper.getDataHelper().getFieldValue(ds, field1.getField());

                            return fieldValue;
                        }
                    });
                    dataRowSet.put(bindField, new TextField(value));
                }
                // 取值完成后，将formulaData 置为空，datasource设置为表格数据源，bindField设置为公式结果字段
                cell.setFormulaData(Collections.EMPTY_LIST);
                cell.setDatasource(gridds);
                cell.setBindField(bindField);
                CellValueField cellField = new CellValueField(bindField);
                cell.setCellValue(cellField);

                // A merge-summary formula column joins the summary list; since its results are
                // TextField values, they are comma-joined within each group.
                if (cell.isMergeSummary()) {
                    mergeSummaryField.add(bindField);
                }
            }
        }

        Map<Object, List<DataRowSet>> mergeDataMap = new LinkedHashMap<>(16);
        String[] mergeByFieldArr = mergeByField.split(MERGE_BY_SPLIT);

        // Merge-by fields are never folded, even when they are also listed as summary fields.
        for (String mergeField : mergeByFieldArr) {
            mergeSummaryField.remove(mergeField);
        }

        // The key starts as an empty builder, so every field adds "&" before its part. For
        // example, merge-by "a;b" with a = "X" and b blank gives "&X& ".
        for (DataRowSet row : rowSetList) {
            StringBuilder mergeKey = new StringBuilder();
            for (String mergeField : mergeByFieldArr) {
                Field mgByField = row.getField(mergeField);
                mergeKey = getFinallyMergeKey(mergeKey, mgByField);
            }

            List<DataRowSet> groupList = mergeDataMap.get(mergeKey.toString());
            // 新分组的首行标记为合并行，id为空时生成唯一uuid
            if (groupList == null) {
                // First record of a new group. If its id is a NullField, a short uuid is generated
                // and stored as its id. The id is then mapped to TRUE, so executeDetailRow flags
                // that row as a group start.
                groupList = new ArrayList<>();
                Field idField = row.getField("id");
                String pkId = idField.toString();
                if (idField instanceof NullField) {
                    pkId = Uuid8.generateShortUuid();
                    row.put("id", new TextField(pkId));
                }
                getOutputWidget().getContext().getMergeTypeMap().put(pkId, Boolean.TRUE);
                groupList.add(row);
                mergeDataMap.put(mergeKey.toString(), groupList);
            } else {
                // Later records of a group fold each summary field into the first record. Numbers
                // are added unless the incoming field is a NullField. Text is comma-joined, using
                // display values before raw values, so "A" then "B" becomes "A,B". A blank
                // incoming value changes nothing, and a blank counterpart in the first record is
                // replaced by the incoming field. The incoming record's field is then set to
                // NullField so the value prints only once.
                groupList.add(row);
                DataRowSet firstRow = groupList.get(0);
                for (String field : mergeSummaryField) {
                    Field firstRowField = firstRow.getField(field);
                    if (firstRowField instanceof NumberField) {
                        Field f = row.getField(field);
                        if (!(f instanceof NullField)) {
                            ((NumberField) firstRowField).add(f);
                        }
                    } else {
                        Field f = row.getField(field);
                        Object value = f.getValue();
                        Object displayValue = f.getDisplayVal();
                        if (StringUtils.isNotBlank(displayValue)) {
                            Object msDisPlayVal = firstRowField.getDisplayVal();
                            if (StringUtils.isNotBlank(msDisPlayVal)) {
                                firstRowField.setDisplayVal(msDisPlayVal + "," + displayValue);
                            } else {
                                firstRow.put(field, f);
                            }
                        } else {
                            if (StringUtils.isNotBlank(value)) {
                                Object msVal = firstRowField.getValue();
                                if (StringUtils.isNotBlank(msVal)) {
                                    firstRow.put(field, new TextField(msVal + "," + value));
                                } else {
                                    firstRow.put(field, f);
                                }
                            }
                        }

                    }
                    // 合并的会进入firstRow中，清空掉
                    row.put(field, NullField.get());
                }
            }
        }
        // 合并分组都为空的行
        StringBuilder blankKey = null;
        // Builds the key of a group whose merge-by parts are all blank: " " per field, joined by
        // "&", so two fields give " & ". The remove and put below move a group with exactly that
        // key to the end of the ordered map.
        for (int i = 0; i < mergeByFieldArr.length; i++) {
            if (blankKey == null) {
                blankKey = new StringBuilder(" ");
            } else {
                blankKey.append(SPLICT).append(" ");
            }
        }
        List<DataRowSet> remove = mergeDataMap.remove(String.valueOf(blankKey));
        if (!CollectionUtils.isEmpty(remove)) {
            mergeDataMap.put(String.valueOf(blankKey), remove);
        }

        // 全单元格合并的话，只留一行
        boolean allCellMerge = isAllCellMerge(detailRow);
        // When isAllCellMerge holds, every group is cut down to its first record.
        if (allCellMerge) {
            mergeDataMap.forEach((key, item) -> {
                int index = 0;
                for (Iterator<DataRowSet> iterator = item.iterator(); iterator.hasNext(); ) {
                    iterator.next();
                    if (index != 0) {
                        iterator.remove();
                    }
                    index++;
                }
            });
        }
        // 合并的去掉合并分组的值
        mergeDataMap.values().forEach(rows -> {
            if (rows.size() > 0) {
                ListIterator<DataRowSet> listIterator = rows.listIterator(1);
                while (listIterator.hasNext()) {
                    DataRowSet mergeByRow = listIterator.next();
                    for (String mergeBy : mergeByFieldArr) {
                        Field field1 = mergeByRow.getField(mergeBy);
                        field1.setDisplayVal("");
                        mergeByRow.put(mergeBy, field1);
                    }
                }
            }
        });
        // Renumbers "seq" from 1 in grouped order. For groups [A1, A2] and [B1], every record is
        // numbered 1, 2, 3; under whole-row merging, only the group heads are numbered, 1 and 2.
        AtomicInteger seq = new AtomicInteger(1);
        // 重新设置序列，全单元格合并的只设置每组首行
        if (allCellMerge) {
            mergeDataMap.values().stream().filter(f -> f.size() > 0).forEach(rows -> {
                rows.get(0).put("seq", new IntegerField(seq.getAndIncrement()));
            });
        } else {
            mergeDataMap.values().stream()
                    .flatMap(Collection::stream)
                    .forEach(row -> {
                        row.put("seq", new IntegerField(seq.getAndIncrement()));
                    });
        }

        return mergeDataMap;
    }

    /**
     * Appends one field's key part after "&", with a blank part becoming a single space. The null
     * branch runs only when a caller passes no builder.
     */
    private StringBuilder getFinallyMergeKey(StringBuilder mergeKey, Field mgByField) {
        if (mergeKey != null) {
            if (getMergeKey(mgByField) instanceof NullField) {
                mergeKey.append(SPLICT).append(" ");
            } else {
                mergeKey.append(SPLICT).append(getMergeKey(mgByField));
            }
        } else {
            if (getMergeKey(mgByField) instanceof NullField) {
                mergeKey = new StringBuilder(" ");
            } else {
                mergeKey = new StringBuilder(String.valueOf(getMergeKey(mgByField)));
            }
        }
        return mergeKey;
    }

    /**
     * Returns the value a field adds to the group key, using the display value first. Blank text
     * and hidden zero numbers return NullField, so they all share the blank part " ", following
     * the same blank rules as getMergeFieldSort.
     */
    private Object getMergeKey(Field field) {
        Object value = field.getValue();
        Object displayVal = field.getDisplayVal();
        if (StringUtils.isNotBlank(displayVal)) {
            value = displayVal;
        }
        if (field instanceof NumberField) {
            try {
                if (!((NumberField) field).isShowZero() && BigDecimal.ZERO.compareTo(new BigDecimal(value.toString())) == 0) {
                    return NullField.get();
                } else {
                    return value;
                }
            } catch (NumberFormatException ex) {
                return value;
            }
        } else {
            if (StringUtils.isNotBlank(value)) {
                return value;
            } else {
                return NullField.get();
            }
        }
    }

    /**
     * True when each cell is either a merge-summary cell or has a non-blank datasource and is
     * bound to a merge-by or summary field. A row with no cells counts as all merged.
     */
    private boolean isAllCellMerge(PWDetailRow detailRow) {
        List<String> mergeByField = new ArrayList<>(10);
        Collections.addAll(mergeByField, detailRow.getMergeByField().split(MERGE_BY_SPLIT));
        List<String> mergeSummaryField = detailRow.getMergeSummaryField();
        mergeSummaryField = mergeSummaryField == null ? Collections.EMPTY_LIST : mergeSummaryField;
        int cellCount = detailRow.getCellCount();
        boolean allMerged = true;
        for (int i = 0; i < cellCount; i++) {
            PWDataGridCell cell = detailRow.getCell(i);
            String datasource = cell.getDatasource();
            String bindField = cell.getBindField();
            if (!cell.isMergeSummary() && !(StringUtils.isNotBlank(datasource) && (mergeByField.contains(bindField) || mergeSummaryField.contains(bindField)))) {
                allMerged = false;
            }
        }
        return allMerged;
    }

    /**
     * Collects the column indexes of non-null cells that are bound to a summary field or flagged
     * merge-summary, leaving out merge-by columns. The set keeps one entry when a column passes
     * both tests.
     */
    @SuppressWarnings("ConstantConditions")
    private Set<Integer> getSumIndex(List<String> mergeSummaryField, AbstractPWDataGridRow row) {
        Set<Integer> sumIdxList = new HashSet<>();
        String mergeByField = ((PWDetailRow) row).getMergeByField();
        List<String> mergeByFieldList = new ArrayList<>(10);
        Collections.addAll(mergeByFieldList, mergeByField.split(MERGE_BY_SPLIT));
        for (int i = 0; i < row.getCellCount(); i++) {
            PWDataGridCell cell = row.getCell(i);
            if (cell != null) {
                if (mergeSummaryField != null && mergeSummaryField.contains(cell.getBindField())
                        && !mergeByFieldList.contains(cell.getBindField())) {
                    sumIdxList.add(i);
                }
                if (cell.isMergeSummary() && !mergeByFieldList.contains(cell.getBindField())) {
                    sumIdxList.add(i);
                }
            }
        }
        return sumIdxList;
    }

    /**
     * Lists the column indexes bound to each merge-by field, ordered by field-list order and then
     * by column. A field bound in two columns yields both indexes.
     */
    @SuppressWarnings("ConstantConditions")
    private List<Integer> getMergeIndex(String mergeField, AbstractPWDataGridRow row) {
        List<Integer> mergeIndexList = new ArrayList<>(10);
        List<String> mergeFieldList = new ArrayList<>(10);
        Collections.addAll(mergeFieldList, mergeField.split(MERGE_BY_SPLIT));
        for (String mgField : mergeFieldList) {
            for (int i = 0; i < row.getCellCount(); i++) {
                PWDataGridCell cell = row.getCell(i);
                if (cell != null && mgField.equals(cell.getBindField())) {
                    mergeIndexList.add(i);
                }
            }
        }
        return mergeIndexList;
    }
}
