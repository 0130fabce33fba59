package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.model.designer.grid.AbstractRow;

/**
 * Group row of a data grid, printed when the group field's value changes.
 */
public class DataGridGroupRow extends AbstractRow {

    /**
     * Null until set; holds the grouping field and the page-break choice.
     */
    private R1PrintGroup group;

    public DataGridGroupRow(int size) {
        super(size);
    }

    public R1PrintGroup getGroup() {
        return group;
    }

    public void setGroup(R1PrintGroup group) {
        this.group = group;
    }
}
