package kd.bos.print.core.model.widget.grid.datagrid;

/**
 * A title row (type 1) or statistics row (type 3) of a data grid.
 */
public class PWNormalRow extends AbstractPWDataGridRow {

    private static final long serialVersionUID = 1L;

    /**
     * This form sets no row type; pass 1 or 3 to the other constructor.
     */
    public PWNormalRow() {
    }

    public PWNormalRow(int rowType) {
        this.rowType = rowType;
    }
}
