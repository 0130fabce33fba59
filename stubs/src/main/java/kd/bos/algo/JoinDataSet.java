/* Stand-in for the platform's kd.bos.algo.JoinDataSet: a join of two DataSets being set up (on / select / finish). */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private final List<String[]> keys = new ArrayList<>();
    private String[] fields;

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        keys.add(new String[] {leftField, rightField});
        return this;
    }

    public JoinDataSet select(String[] fields) {
        this.fields = fields;
        return this;
    }

    /** Pairs every left row with every right row whose key fields are equal; the selected fields come from the left row first. */
    public DataSet finish() {
        List<Object[]> rows = new ArrayList<>();
        for (Row l : left.rows()) {
            for (Row r : right.rows()) {
                boolean match = true;
                for (String[] key : keys) {
                    Object lv = l.get(key[0]);
                    Object rv = r.get(key[1]);
                    match &= lv != null && rv != null && lv.toString().equals(rv.toString());
                }
                if (match) {
                    Object[] values = new Object[fields.length];
                    for (int i = 0; i < fields.length; i++) {
                        values[i] = left.hasColumn(fields[i]) ? l.get(fields[i]) : r.get(fields[i]);
                    }
                    rows.add(values);
                }
            }
        }
        return new DataSet(Arrays.asList(fields), rows);
    }
}
