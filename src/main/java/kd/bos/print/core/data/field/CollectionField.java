/*
 * Wraps a list of rows as a field value and walks it with a cursor. iterator() hands out a fresh
 * RowIterator over the current list, starting at index 0. copy() builds an independent list,
 * deep-copying each row and carrying over the display value, desensitive flag and format.
 */
package kd.bos.print.core.data.field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.PdIterator;

/**
 * Field holding the rows of an entry (or of a whole row-type data source).
 */
public class CollectionField extends Field<List<DataRowSet>> {

    /**
     * Shared empty collection for absent entries; it must not be added to.
     */
    public static final CollectionField EMPTY_LIST = new CollectionField(Collections.<DataRowSet>emptyList());

    /**
     * Starts with a new mutable list, unlike the shared EMPTY_LIST.
     */
    public CollectionField() {
        this.value = new ArrayList<>();
    }

    public CollectionField(List<DataRowSet> rows) {
        this.value = rows;
    }

    @Override
    public Class<?> getFieldType() {
        return List.class;
    }

    /**
     * Any list implementation is accepted.
     */
    @Override
    public void setValue(List<DataRowSet> value) {
        this.value = value;
    }

    /**
     * Copies every row as well, so the copy shares no row with this field.
     */
    @Override
    public Field<List<DataRowSet>> copy() {
        List<DataRowSet> rows = new ArrayList<>(size());
        for (DataRowSet row : value) {
            rows.add(row.deepCopy());
        }
        CollectionField copy = new CollectionField(rows);
        copy.setDisplayVal(displayVal);
        copy.setDesensitive(desensitive);
        copy.setFormat(format);
        return copy;
    }

    public int size() {
        return value == null ? 0 : value.size();
    }

    /**
     * A new cursor on the first row.
     */
    public PdIterator<DataRowSet> iterator() {
        // A null value is read as no rows, so the new cursor starts with hasNext() false.
        return new RowIterator(value == null ? Collections.<DataRowSet>emptyList() : value);
    }

    private static class RowIterator extends PdIterator<DataRowSet> {

        private final List<DataRowSet> rows;

        private int cursor;

        RowIterator(List<DataRowSet> rows) {
            this.rows = rows;
        }

        @Override
        public Field getField(String key) {
            DataRowSet row = current();
            return row == null ? NullField.get() : row.getField(key);
        }

        @Override
        public DataRowSet current() {
            // Past the last row the cursor points at nothing, so null is returned instead of an
            // index error.
            return cursor < rows.size() ? rows.get(cursor) : null;
        }

        @Override
        public boolean hasNext() {
            return cursor < rows.size();
        }

        @Override
        public boolean hasNext(boolean flag) {
            // With flag true it looks one row ahead: for 3 rows, cursor 1 gives 2 < 3, true, while
            // cursor 2 gives 3 < 3, false.
            return flag ? cursor + 1 < rows.size() : hasNext();
        }

        @Override
        public int cursor() {
            return cursor;
        }

        @Override
        public DataRowSet next() {
            // Stops at rows.size(), so calls past the end keep returning null and the cursor never
            // exceeds the row count.
            if (cursor < rows.size()) {
                cursor++;
            }
            return current();
        }

        @Override
        public int rowSize() {
            return rows.size();
        }
    }
}
