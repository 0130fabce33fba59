/* Stand-in for the platform's kd.bos.algo.DataSet: the rows of a query, read once from the start. */
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSet implements AutoCloseable {

    private final List<String> columns;
    private final List<Row> rows = new ArrayList<>();
    private int cursor;

    public DataSet(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        columns = new ArrayList<>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            columns.add(md.getColumnLabel(i));
        }
        while (rs.next()) {
            Object[] values = new Object[columns.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = rs.getObject(i + 1);
                if (values[i] instanceof java.sql.Clob) {
                    values[i] = rs.getString(i + 1);
                }
            }
            rows.add(new Row(columns, values));
        }
    }

    public DataSet(List<String> columns, List<Object[]> values) {
        this.columns = columns;
        for (Object[] v : values) {
            rows.add(new Row(columns, v));
        }
    }

    List<Row> rows() {
        return rows;
    }

    boolean hasColumn(String column) {
        for (String c : columns) {
            if (c.equalsIgnoreCase(column)) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    /** The rows are held in memory; there is no cursor to release. */
    @Override
    public void close() {
    }

    public boolean hasNext() {
        return cursor < rows.size();
    }

    public Row next() {
        return rows.get(cursor++);
    }

    /** The rows with equal values kept once, in their order. */
    public DataSet distinct() {
        Map<List<Object>, Object[]> distinct = new LinkedHashMap<>();
        for (Row row : rows) {
            distinct.putIfAbsent(Arrays.asList(row.values()), row.values());
        }
        return new DataSet(columns, new ArrayList<>(distinct.values()));
    }

    /**
     * The join type is ignored in this stub, and finish keeps only pairs with non-null, equal
     * keys, like an inner join. The platform's DataSet joins by the type it is given.
     */
    public JoinDataSet join(DataSet other, JoinType type) {
        return new JoinDataSet(this, other);
    }
}
