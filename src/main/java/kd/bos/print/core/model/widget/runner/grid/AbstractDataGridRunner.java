package kd.bos.print.core.model.widget.runner.grid;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.runner.SpliceRelativeContext;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.BeforeOutputRowEvent;

/**
 * Base of the data grid runners: detail rows read the grid's current record, statistic rows
 * read the totals gathered from the detail records output so far.
 */
public abstract class AbstractDataGridRunner extends AbstractGridRunner<PWDataGrid> {

    /**
     * Totals of the grid's statistic cells, fed by every detail record output.
     */
    protected StatSet statSet;

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        // The base step runs first; the totals are rebuilt on every execution so none carry over
        // from an earlier run.
        super.execute(helper);
        PWDataGrid outputGrid = getOutputWidget();
        statSet = new StatSet(outputGrid);
        // Sub grids get their runners from the widget, so they take this grid's relative context.
        List<PWDataGrid> subDataGrids = outputGrid.getSubDataGrids();
        if (subDataGrids != null) {
            for (PWDataGrid subGrid : subDataGrids) {
                subGrid.setRelativeContext(getRelativeContext());
            }
        }
    }

    /**
     * Title rows may be passed with the grid typed as AbstractPWGrid.
     */
    protected void executeTitleRow(AbstractPWGrid outputGrid, AbstractPWDataGridRow row) {
        // Both casts select the base overload; without the row cast the call would resolve to an
        // overload of this class again.
        executeTitleRow((PWDataGrid) outputGrid, (AbstractPWGridRow) row);
    }

    protected void executeTitleRow(PWDataGrid outputGrid, AbstractPWDataGridRow row) {
        // The cast to AbstractPWGridRow selects the inherited overload; without it this method
        // would call itself.
        executeTitleRow(outputGrid, (AbstractPWGridRow) row);
    }

    /**
     * Visitor of the grid's data source; null for a grid without data source.
     */
    protected R1PDataVisitor getDataVisitor() {
        String ds = getOutputWidget().getDatasource();
        if (StringUtils.isBlank(ds)) {
            return null;
        }
        return helper.getDataHelper().getDataVisitor(ds);
    }

    protected void executeDetailRow(PWDataGrid outputGrid, AbstractPWDataGridRow row, PdIterator iterator) {
        executeDetailRow(outputGrid, row, iterator, false);
    }

    /**
     * Outputs the detail row for the iterator's current record; a row whose text did not fit is
     * output again on the next page (executeRemainRow true), counted and summed only once.
     */
    protected void executeDetailRow(PWDataGrid outputGrid, AbstractPWDataGridRow row, PdIterator iterator, boolean executeRemainRow) {
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        // The plugin sees each record once, not its remainder rows; a cancelled row is neither
        // output, counted nor summed.
        if (pluginProxy != null && !executeRemainRow) {
            BeforeOutputRowEvent evt = new BeforeOutputRowEvent(row, iterator);
            evt.setGrid(outputGrid);
            pluginProxy.fireBeforeOutputRow(evt);
            if (evt.isCancleOutput()) {
                return;
            }
        }
        String gridds = outputGrid.getDatasource();
        executeRow(outputGrid, row, (ds, field) -> {
            // Fields of the grid's own data source come from the current record.
            if (StringUtils.equals(gridds, ds)) {
                return iterator.getField(field.getField());
            }
            if (field == null) {
                // a sub grid's rows: the collection under the sub data source on the current record
                Field value = iterator.getField(ds);
                if (value instanceof NullField) {
                    String[] keys = ds.split("\\.");
                    // Falls back to the last dot-separated segment, e.g. "a.b.c" reads "c".
                    value = iterator.getField(keys[keys.length - 1]);
                }
                return value;
            }
            // Fields of other data sources do not depend on the current record.
            return helper.getDataHelper().getFieldValue(ds, field.getField());
        });
        // the row was moved whole to the next page; it is output again from there
        if (isOpenWholeRowPage() && outputGrid.getContext().isRowPagination()) {
            return;
        }
        // Reached only once the row stays on this page, so a row moved whole is counted and summed
        // just once, when it is output again.
        outputGrid.getContext().setDetailRowHasOutput(true);
        if (!executeRemainRow) {
            detailRowNumber++;
            doStat(iterator);
        }
        if (getRelativeContext() instanceof SpliceRelativeContext
                && ((SpliceRelativeContext) getRelativeContext()).isSkipGrid()) {
            // When splice printing stops the grid, the leftover text is not continued here.
            return;
        }
        if (row.isRemainContent()) {
            // Repeats until the row has no leftover text; each pass skips the event, the count and
            // the totals.
            executeDetailRow(outputGrid, row, iterator, true);
        }
    }

    /**
     * Outputs a statistic row, page by page until no text is left over.
     */
    protected void executeStatRow(PWDataGrid outputGrid, AbstractPWDataGridRow row) {
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            // A statistic row has no record, so the event carries the data helper.
            BeforeOutputRowEvent evt = new BeforeOutputRowEvent(row, helper.getDataHelper());
            evt.setGrid(outputGrid);
            pluginProxy.fireBeforeOutputRow(evt);
            if (evt.isCancleOutput()) {
                return;
            }
        }
        // Statistic cells come from the totals; plain cells read their data source.
        executeRow(outputGrid, row, (ds, field) -> field instanceof CellValueStat
                ? getStatVal(ds, (CellValueStat) field)
                : helper.getDataHelper().getFieldValue(ds, field.getField()));
        if (getRelativeContext() instanceof SpliceRelativeContext
                && ((SpliceRelativeContext) getRelativeContext()).isSkipGrid()) {
            return;
        }
        if (row.isRemainContent()) {
            // Repeats until no text is left over.
            executeStatRow(outputGrid, row);
        }
    }

    /**
     * A statistic of the grid's own data source comes from the totals, keyed field_statType;
     * other cells read their data source.
     */
    protected Field getStatVal(String ds, CellValueStat cellField) {
        // Stat type 0 is not a statistic and reads the field instead; a key looks like "amount_1".
        if (StringUtils.equals(getOutputWidget().getDatasource(), ds) && cellField.getStatType() != 0) {
            return statSet.getStatValue(cellField.getField() + "_" + cellField.getStatType());
        }
        return helper.getDataHelper().getFieldValue(ds, cellField.getField());
    }

    protected void doStat(PdIterator iterator) {
        Object current = iterator.current();
        // A current value that is not a DataRowSet adds nothing to the totals.
        if (current instanceof DataRowSet) {
            statSet.doStats((DataRowSet) current);
        }
    }

    /**
     * Moves to the next record, unless the current row was just moved whole to a new page and
     * must be output again.
     */
    protected void iteratorNext(PdIterator iterator, AbstractPWDataGridRow row, boolean openWholeRowPage) {
        // The iterator stays put so the next call outputs the same record again.
        if (openWholeRowPage && getOutputWidget().getContext().isRowPagination()) {
            return;
        }
        iterator.next();
    }

    /**
     * Whether the rows collected for the current page are title rows only.
     */
    protected boolean isOnlyTitleRow(PWDataGrid outputGrid) {
        List<AbstractPWDataGridRow> outputRows = outputGrid.getOutputRows();
        // An empty row list is not treated as title-only.
        if (outputRows.isEmpty()) {
            return false;
        }
        for (AbstractPWDataGridRow row : outputRows) {
            // Row type 1 marks a title row; null rows are passed over.
            if (row != null && row.getRowType() != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Running statistics of the grid's statistic cells: 1 sum, 2 average, 3 maximum, 4 minimum,
     * 5 count over all records; 6 sum of the page and 18 sum of the group, cleared by
     * clearPageStat and clearGroupStat.
     */
    protected static class StatSet {

        private final Map<String, Stat> stats = new LinkedHashMap<>();

        public StatSet(PWDataGrid grid) {
            String gridds = grid.getDatasource();
            int rowCount = grid.getRowsCount();
            for (int i = 0; i < rowCount; i++) {
                AbstractPWDataGridRow row = grid.getRow(i);
                int cellCount = row.getCellCount();
                for (int j = 0; j < cellCount; j++) {
                    AbstractPWGridCell cell = row.getCell(j);
                    if (cell == null || !(cell.getCellValue() instanceof CellValueStat)) {
                        continue;
                    }
                    CellValueStat value = (CellValueStat) cell.getCellValue();
                    // Only statistic cells of the grid's own data source are totalled; cells with
                    // the same field and type share one Stat.
                    if (value.getStatType() != 0 && StringUtils.equals(gridds, cell.getDatasource())) {
                        stats.put(value.getField() + "_" + value.getStatType(), new Stat(value.getField(), value.getStatType()));
                    }
                }
            }
        }

        public void doStats(DataRowSet row) {
            for (Stat stat : stats.values()) {
                // Every record feeds every statistic, page and group sums included.
                stat.add(row.getField(stat.field));
            }
        }

        public Field getStatValue(String key) {
            Stat stat = stats.get(key);
            // A key with no statistic yields NullField.
            return stat == null ? NullField.get() : stat.value();
        }

        public void clearPageStat() {
            clear(6);
        }

        public void clearGroupStat() {
            clear(18);
        }

        private void clear(int statType) {
            for (Stat stat : stats.values()) {
                if (stat.statType == statType) {
                    stat.reset();
                }
            }
        }
    }

    private static class Stat {
        private final String field;
        private final int statType;
        private BigDecimal total;
        private BigDecimal max;
        private BigDecimal min;
        private int numbers;
        private int rows;
        /**
         * Stays -1 until a DecimalField is seen; afterwards it holds the largest scale seen.
         */
        private int scale = -1;

        Stat(String field, int statType) {
            this.field = field;
            this.statType = statType;
            reset();
        }

        /**
         * Scale is kept across resets.
         */
        void reset() {
            total = BigDecimal.ZERO;
            max = null;
            min = null;
            numbers = 0;
            rows = 0;
        }

        void add(Field value) {
            // rows counts every record, blank or not numeric included; numbers counts only parsed
            // values. Example: 10, blank, 20 gives count 3 and average 15.
            rows++;
            Object raw = value.getValue();
            if (raw == null || StringUtils.isBlank(raw.toString())) {
                return;
            }
            BigDecimal number;
            try {
                // Thousands separators are dropped: "1,234.5" becomes 1234.5.
                number = raw instanceof BigDecimal ? (BigDecimal) raw : new BigDecimal(raw.toString().replace(",", "").trim());
            } catch (NumberFormatException e) {
                // Text that is not a number is left out of sum, maximum and minimum but stays in
                // the count.
                return;
            }
            if (value instanceof DecimalField) {
                scale = Math.max(scale, ((DecimalField) value).getScale());
            }
            numbers++;
            total = total.add(number);
            max = max == null || number.compareTo(max) > 0 ? number : max;
            min = min == null || number.compareTo(min) < 0 ? number : min;
        }

        Field value() {
            BigDecimal result;
            switch (statType) {
                case 2:
                    result = numbers == 0 ? BigDecimal.ZERO
                            : total.divide(BigDecimal.valueOf(numbers), Math.max(scale, 10), RoundingMode.HALF_UP);
                    break;
                case 3:
                    // With no number seen, maximum and minimum are 0.
                    result = max == null ? BigDecimal.ZERO : max;
                    break;
                case 4:
                    result = min == null ? BigDecimal.ZERO : min;
                    break;
                case 5:
                    return new IntegerField(rows);
                default:
                    // Sums: types 1, 6, 18 and any other type.
                    result = total;
            }
            DecimalField field = new DecimalField(result);
            field.setScale(scale);
            return field;
        }
    }
}
