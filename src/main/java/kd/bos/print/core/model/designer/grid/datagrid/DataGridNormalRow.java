package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.model.designer.grid.AbstractRow;

/**
 * Title row of a data grid, or its stat row when marked so.
 */
public class DataGridNormalRow extends AbstractRow {

    /**
     * False by default, which makes the row a title row.
     */
    private boolean statRow;

    public DataGridNormalRow(int size) {
        super(size);
    }

    public boolean isStatRow() {
        return statRow;
    }

    public void setStatRow(boolean statRow) {
        this.statRow = statRow;
    }
}
