package kd.bos.print.core.model.widget.grid.datagrid;

import java.util.List;

import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * The detail row of a data grid (type 2), printed once for each row of the grid's data. Rows
 * with equal values of the merge-by fields (";"-separated) may be merged into one, adding up the
 * merge-summary fields.
 */
public class PWDetailRow extends AbstractPWDataGridRow {

    private static final long serialVersionUID = 1L;

    private String mergeByField;

    private List<String> mergeSummaryField;

    public PWDetailRow() {
        // Row type 2 marks the detail row, beside 1 title, 3 statistics and 4 group.
        this.rowType = 2;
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

    @Override
    public IPrintWidget copy() {
        PWDetailRow output = (PWDetailRow) super.copy();
        output.setMergeByField(mergeByField);
        // The copy shares this row's merge-summary list rather than a new one, so a change made
        // through either row shows in both.
        output.setMergeSummaryField(mergeSummaryField);
        return output;
    }
}
