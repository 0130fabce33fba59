package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.model.designer.grid.AbstractCell;

/**
 * Cell of a data grid; in a stat row it names its statistic (sum, avg, max, min, count, pageSum,
 * groupSum).
 */
public class DataGridCell extends AbstractCell {

    /**
     * Null when the template gives no statistic, for example in a title row.
     */
    private String statType;

    /**
     * False by default.
     */
    private boolean mergeSummary;

    public String getStatType() {
        return statType;
    }

    public void setStatType(String statType) {
        this.statType = statType;
    }

    /**
     * Whether the cell sums its value over the rows merged by the detail row's merge field.
     */
    public boolean isMergeSummary() {
        return mergeSummary;
    }

    public void setMergeSummary(boolean mergeSummary) {
        this.mergeSummary = mergeSummary;
    }
}
