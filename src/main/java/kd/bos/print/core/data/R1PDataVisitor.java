package kd.bos.print.core.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.prop.SortField;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;

/**
 * Reads the rows of one data source through the data provider, loading them on first use and
 * again after {@link #reset()}. Fields are read from the current row (the first row unless a
 * subclass moves the cursor); the rows of an entry are read from the current row's collection
 * field stored under the entry's data source name, e.g. "bill.entryentity".
 */
public class R1PDataVisitor {

    protected PrtDataSource dataSource;

    protected List<DataRowSet> cacheRows;

    /**
     * Index of the current row; this class only ever sets it to 0, and subclasses move it.
     */
    protected int cursor;

    /**
     * Must be set before rows are first read, because loadRows calls it.
     */
    private IPrintDataProvider delegate;

    public R1PDataVisitor(PrtDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public PrtDataSource getDataSource() {
        return dataSource;
    }

    public void setDelegate(IPrintDataProvider delegate) {
        this.delegate = delegate;
    }

    /**
     * Only visitors of referenced forms follow the main visitor; this one ignores it.
     */
    public void hookRelayMainVisitor(R1PDataVisitor mainVisitor) {
    }

    /**
     * Rows the provider returns for the data source; none when it returns null.
     */
    protected List<DataRowSet> loadRows() {
        List<DataRowSet> rows = delegate.getData(dataSource);
        return rows == null ? new ArrayList<DataRowSet>() : rows;
    }

    public List<DataRowSet> getRows() {
        // Loaded once and kept until reset, even when the provider returned no rows.
        if (cacheRows == null) {
            cacheRows = loadRows();
        }
        return cacheRows;
    }

    public int getRowsCount() {
        return getRows().size();
    }

    /**
     * The current row; an empty row when there is none.
     */
    public DataRowSet getDataRowSet() {
        List<DataRowSet> rows = getRows();
        if (cursor < rows.size()) {
            return rows.get(cursor);
        }
        // A new empty row on each call, not stored, so reading past the last row does not fail.
        return new DataRowSet();
    }

    public Field getField(String fieldKey) {
        return getDataRowSet().getField(fieldKey);
    }

    public CollectionField getCollectionField(String ds, boolean sortAble) {
        return getCollectionField(ds, sortAble, null);
    }

    /**
     * Rows for the grid with the given control key, sorted by that grid's sort settings.
     */
    public CollectionField getCollectionField(String ds, String controlKey) {
        return getCollectionField(ds, true, controlKey);
    }

    /**
     * Rows of data source ds: the entry rows of the current row, the rows of a sub-entry gathered
     * over all entry rows, or all rows when ds is this visitor's own data source. With sortAble
     * and sort settings for the control key, a sorted copy is returned; the stored order is kept.
     */
    public CollectionField getCollectionField(String ds, boolean sortAble, String controlKey) {
        List<DataRowSet> rows = collectRows(ds);
        // An unknown ds gives the shared empty collection, never null.
        if (rows == null) {
            return CollectionField.EMPTY_LIST;
        }
        if (sortAble) {
            PrtDataSource target = findDataSource(ds);
            List<SortField> sortFields = target == null ? null : target.getSortFields(controlKey);
            Comparator<DataRowSet> comparator = SortField.buildComparators(sortFields);
            // When no comparator is built, rows keep their stored order.
            if (comparator != null) {
                // Sorted as a copy, so the cached rows keep their order for other grids.
                List<DataRowSet> sorted = new ArrayList<>(rows);
                sorted.sort(comparator);
                return new CollectionField(sorted);
            }
        }
        return new CollectionField(rows);
    }

    private List<DataRowSet> collectRows(String ds) {
        DataRowSet row = getDataRowSet();
        // An entry of the current row takes precedence over a match with this visitor's own source
        // name.
        if (row.containerKey(ds)) {
            return row.getCollectionField(ds).getValue();
        }
        if (dataSource.getDsName().equals(ds)) {
            return getRows();
        }
        PrtDataSource child = findDataSource(ds);
        if (child != null && child.getDsType() == DsType.SUBENTRY) {
            // findDataSource finds children only of a form source, so dataSource is a
            // FormDataSource here.
            FormDataSource form = (FormDataSource) dataSource;
            // The parent entry's source is named the same way as its children, e.g. the parent
            // "entry" in form source "bill" gives "bill.entry".
            String entryDs = form.getDsName() + "." + form.getEntityType(ds).getParent().getName();
            List<DataRowSet> rows = new ArrayList<>();
            // The sub-entry rows of every entry row are joined in entry order, so one grid lists
            // all sub-entry rows of the record.
            for (DataRowSet entryRow : row.getCollectionField(entryDs).getValue()) {
                rows.addAll(entryRow.getCollectionField(ds).getValue());
            }
            return rows;
        }
        // Null marks an unknown ds; the caller turns it into the empty collection.
        return null;
    }

    private PrtDataSource findDataSource(String ds) {
        // Only this source and its direct child list are searched.
        if (dataSource.getDsName().equals(ds)) {
            return dataSource;
        }
        if (dataSource instanceof FormDataSource) {
            for (PrtDataSource child : ((FormDataSource) dataSource).getChildrenDs()) {
                if (child.getDsName().equals(ds)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Drops the loaded rows; they are read again on next use.
     */
    public void reset() {
        // The cursor returns to the first row along with the reload.
        cacheRows = null;
        cursor = 0;
    }

    /**
     * Same as reset.
     */
    public void clear() {
        reset();
    }
}
