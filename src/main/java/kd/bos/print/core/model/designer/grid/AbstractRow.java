package kd.bos.print.core.model.designer.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.print.core.model.designer.common.AbstractElement;

/**
 * Row of a designer grid with a fixed number of cell places.
 */
public abstract class AbstractRow extends AbstractElement {

    private List<AbstractCell> cells;

    public AbstractRow(int size) {
        // Places start as null until setCell fills them. The size is fixed, and an index outside
        // it throws.
        cells = new ArrayList<>(Collections.<AbstractCell>nCopies(size, null));
    }

    public AbstractCell getCell(int index) {
        return cells.get(index);
    }

    public void setCell(int index, AbstractCell cell) {
        cells.set(index, cell);
    }

    public int getCellCount() {
        return cells.size();
    }

    /**
     * Height the row takes when laid out; the design height.
     */
    public int getFeatHeight() {
        return getHeightLom();
    }
}
