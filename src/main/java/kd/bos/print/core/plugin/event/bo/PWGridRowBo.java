/*
 * Wraps one grid row for plugins, exposing its cells as PWGridCellBo objects, its row type and the
 * show-on-every-page flag, and applying one style to all of its cells at once. Each call reads or
 * changes the wrapped row directly.
 */
package kd.bos.print.core.plugin.event.bo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.widget.StyleKey;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWNormalRow;

public class PWGridRowBo {
    private AbstractPWGridRow gridRow;

    public PWGridRowBo(AbstractPWGridRow gridRow) {
        this.gridRow = gridRow;
    }

    public List<PWGridCellBo> getRowCell() {
        // Sized by the row's own cell count, not the grid's column count; empty slots are wrapped
        // too, so entries may hold null cells.
        int cellCount = gridRow.getCellCount();
        List<PWGridCellBo> cellBOList = new ArrayList<PWGridCellBo>(cellCount);
        for (int i = 0; i < cellCount; i++) {
            AbstractPWGridCell cell = gridRow.getCell(i);
            cellBOList.add(new PWGridCellBo(cell));
        }
        return cellBOList;
    }

    /**
     * 标题行设置每页显示
     *
     * @param displayEveryPage
     */
    public void setDisplayEveryPage(boolean displayEveryPage) {
        // Only a PWNormalRow whose type is ROW_TITLE (1) takes the flag; detail rows, stat rows
        // and other row classes ignore the call without error.
        if (gridRow instanceof PWNormalRow && getRowType() == ROW_TITLE) {
            AbstractPWDataGridRow pwDataGridRow = (AbstractPWDataGridRow) gridRow;
            pwDataGridRow.setDisplayEveryPage(displayEveryPage);
        }
    }

    /**
     * 是否每页显示
     *
     * @return
     */
    public boolean isDisplayEveryPage() {
        // Any data-grid row reports its own flag, detail rows included; rows of other grid kinds
        // report false.
        if (gridRow instanceof AbstractPWDataGridRow) {
            AbstractPWDataGridRow pwDataGridRow = (AbstractPWDataGridRow) gridRow;
            return pwDataGridRow.isDisplayEveryPage();
        }
        return false;
    }

    public boolean isDetailRow() {
        return gridRow instanceof PWDetailRow;
    }

    /**
     * These values are compared with what getRowType returns from the wrapped row: 1 title, 2
     * detail, 3 stat.
     */
    public final static int ROW_TITLE = 1;

    public final static int ROW_DETAIL = 2;

    public final static int ROW_STAT = 3;

    /***
     *
     * <b>ROW_TITLE:普通行,ROW_DETAIL:数据行，ROW_STAT:汇总行</b>
     * <ul>
     * <li>1 : ROW_TITLE</li>
     * <li>2 : ROW_DETAIL</li>
     * <li>3 : ROW_STAT</li>
     * </ul>
     *
     * @return
     */
    public int getRowType() {
        return gridRow.getRowType();
    }

    /**
     *
     * 对行设置通用单元格样式，跳过空单元格。
     *
     * @param styleKey
     * @param value
     */
    public void setRowStyle(StyleKey styleKey, Object value) {
        int cellCount = gridRow.getCellCount();
        for (int i = 0; i < cellCount; i++) {
            AbstractPWGridCell cell = gridRow.getCell(i);
            // Empty slots are skipped here, unlike getRowCell, which wraps them.
            if (cell != null) {
                cell.setProperty(styleKey.getKey(), value);
            }
        }
    }

    public PWGridCellBo getCell(int cellIndex) {
        AbstractPWGridCell cell = gridRow.getCell(cellIndex);
        // An empty slot gives null instead of a wrapper.
        if (cell == null)
            return null;
        PWGridCellBo pwGridCellBo = new PWGridCellBo(cell);
        return pwGridCellBo;
    }
}
