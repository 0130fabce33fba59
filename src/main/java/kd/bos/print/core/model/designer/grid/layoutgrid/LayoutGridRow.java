package kd.bos.print.core.model.designer.grid.layoutgrid;

import kd.bos.print.core.model.designer.grid.AbstractRow;

/**
 * Row of a layout grid.
 */
public class LayoutGridRow extends AbstractRow {

    /**
     * Starts with size empty cell places, which AbstractGrid.addRow fills.
     */
    public LayoutGridRow(int size) {
        super(size);
    }
}
