/*
 * Builds rows of a layout grid whose new cells are created here, each given the row's current
 * index as it is added. The no-argument constructor yields a row with no cells.
 */
package kd.bos.print.core.model.widget.grid.layoutgrid;

import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;

/**
 * A row of a layout grid; it is created with one empty cell per column.
 */
public class PWLayoutGridRow extends AbstractPWGridRow {

    private static final long serialVersionUID = 1L;

    public PWLayoutGridRow() {
    }

    /**
     * A cellCount of zero or less adds no cells.
     */
    public PWLayoutGridRow(int cellCount) {
        for (int i = 0; i < cellCount; i++) {
            addCell();
        }
    }

    public PWLayoutGridCell addCell() {
        PWLayoutGridCell cell = new PWLayoutGridCell();
        // The cell takes the index the row has now; a later setRowIndex on the row updates it as
        // well.
        cell.setRowIndex(getRowIndex());
        addCell(cell);
        return cell;
    }

    public PWLayoutGridCell insertCell(int index) {
        PWLayoutGridCell cell = new PWLayoutGridCell();
        cell.setRowIndex(getRowIndex());
        insertCell(index, cell);
        return cell;
    }

    @Override
    public PWLayoutGridCell getCell(int index) {
        // Returns null past the last cell, and the cast holds only while every cell in the row is
        // a PWLayoutGridCell.
        return (PWLayoutGridCell) super.getCell(index);
    }

}
