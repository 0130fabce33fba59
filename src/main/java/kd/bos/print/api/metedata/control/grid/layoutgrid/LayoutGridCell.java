/*
 * Adds a cell type and an owning row id to a text control, so each cell is placed by two ids:
 * parentId for its grid and rowId for its row.
 */
package kd.bos.print.api.metedata.control.grid.layoutgrid;

import kd.bos.print.api.metedata.control.Text;

/**
 * 分录单元格：挂在某一行上（rowId），parentId 为所属表格。
 */
public class LayoutGridCell extends Text {

    /**
     * 单元格类型，如 Layout（布局格）
     */
    private String cellType;

    /**
     * 所在行id
     */
    private String rowId;

    public String getCellType() {
        return cellType;
    }

    public void setCellType(String cellType) {
        this.cellType = cellType;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }
}
