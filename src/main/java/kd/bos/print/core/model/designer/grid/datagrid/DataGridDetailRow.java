package kd.bos.print.core.model.designer.grid.datagrid;

import java.util.List;

import kd.bos.print.core.model.designer.grid.AbstractRow;

/**
 * Detail row of a data grid, printed once per data row; rows with equal merge-by field values
 * can be merged, summing the merge-summary fields.
 */
public class DataGridDetailRow extends AbstractRow {

    /**
     * Rows with equal values of this field are the ones merged.
     */
    private String mergeByField;

    /**
     * Stored as given, not copied; null until set.
     */
    private List<String> mergeSummaryField;

    public DataGridDetailRow(int size) {
        super(size);
    }

    public String getMergeByField() {
        return mergeByField;
    }

    public void setMergeByField(String mergeByField) {
        this.mergeByField = mergeByField;
    }

    public List<String> getMergeSummaryField() {
        return mergeSummaryField;
    }

    public void setMergeSummaryField(List<String> mergeSummaryField) {
        this.mergeSummaryField = mergeSummaryField;
    }
}
