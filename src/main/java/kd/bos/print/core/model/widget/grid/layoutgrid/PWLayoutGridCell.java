package kd.bos.print.core.model.widget.grid.layoutgrid;

import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;

/**
 * A cell of a layout grid.
 */
public class PWLayoutGridCell extends AbstractPWGridCell {

    /**
     * This adds no state of its own; only its type differs from the base cell.
     */
    private static final long serialVersionUID = 1L;
}
