/*
 * Read-only wrapper that gives print plugins a grid column's width, delegating to the wrapped
 * column.
 */
package kd.bos.print.core.plugin.event.bo;

import kd.bos.print.core.model.widget.grid.AbstractPWGridColumn;

public class PWGridColumnBo {

    private AbstractPWGridColumn gridColumn;

    public PWGridColumnBo(AbstractPWGridColumn gridColumn) {
        this.gridColumn = gridColumn;
    }

    /**
     * 获得列宽
     *
     * @return
     */
    public int getWidth() {
        return this.gridColumn.getWidth();
    }
}
