package kd.bos.print.core.model.widget.grid.datagrid.cellvalue;

/**
 * A field of the cell's data source, read for each data row.
 */
public class CellValueField extends ACellValue {

    private static final long serialVersionUID = 1L;

    private String field;

    /**
     * This form leaves field null until setField is called.
     */
    public CellValueField() {
    }

    public CellValueField(String field) {
        this.field = field;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    @Override
    public int getCellType() {
        return 2;
    }
}
