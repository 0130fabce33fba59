/*
 * Wraps fixed text as a cell value of type 1; only the constructor sets the text.
 */
package kd.bos.print.core.model.widget.grid.datagrid.cellvalue;

/**
 * Fixed text of a cell.
 */
public class CellValueText extends ACellValue {

    private static final long serialVersionUID = 1L;

    private String value;

    public CellValueText(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int getCellType() {
        return 1;
    }
}
