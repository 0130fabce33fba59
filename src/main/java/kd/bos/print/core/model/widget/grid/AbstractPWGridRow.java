package kd.bos.print.core.model.widget.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * A row of a grid: its cells, height and type (1 title, 2 detail, 3 statistics, 4 group). A
 * design row also carries what is left of it when it did not fit on a page (remain content and
 * height); the rows printed are copies of it.
 */
public abstract class AbstractPWGridRow extends AbstractPrintWidget {

    private static final long serialVersionUID = 1L;

    /**
     * Entries can be null. setRowIndex skips them.
     */
    protected List<AbstractPWGridCell> cells = new ArrayList<>();

    private int height;

    private int reaminHeight;

    private int rowIndex;

    /**
     * Defaults to 1, a title row. There is no setter, so only subclasses change it.
     */
    protected int rowType = 1;

    private boolean adjustHeight;

    private boolean blankRow;

    private boolean remainContent;

    private boolean subRow;

    public void addCell(AbstractPWGridCell cell) {
        cells.add(cell);
    }

    public void insertCell(int index, AbstractPWGridCell cell) {
        // Later cells move one place to the right. index may equal the cell count to append.
        cells.add(index, cell);
    }

    public void removeCell(int index) {
        cells.remove(index);
    }

    /**
     * The cell at index, or null past the last cell.
     */
    public AbstractPWGridCell getCell(int index) {
        if (index < 0 || index >= cells.size()) {
            return null;
        }
        return cells.get(index);
    }

    public void setCell(int index, AbstractPWGridCell cell) {
        // The row index of the new cell is not set here.
        cells.set(index, cell);
    }

    public int getCellCount() {
        return cells.size();
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Height still to print on the next page after the row was cut.
     */
    public int getReaminHeight() {
        return reaminHeight;
    }

    public void setReaminHeight(int reaminHeight) {
        this.reaminHeight = reaminHeight;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * Sets the index of the row in its grid, and of its cells.
     */
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
        // Keeps each cell's row index equal to the row's.
        for (AbstractPWGridCell cell : cells) {
            if (cell != null) {
                cell.setRowIndex(rowIndex);
            }
        }
    }

    public int getRowType() {
        return rowType;
    }

    public boolean isAdjustHeight() {
        return adjustHeight;
    }

    public void setAdjustHeight(boolean adjustHeight) {
        this.adjustHeight = adjustHeight;
    }

    public boolean isBlankRow() {
        return blankRow;
    }

    public void setBlankRow(boolean blankRow) {
        this.blankRow = blankRow;
    }

    public boolean isRemainContent() {
        return remainContent;
    }

    public void setRemainContent(boolean remainContent) {
        this.remainContent = remainContent;
    }

    /**
     * True for a row printed from a sub grid into its parent grid.
     */
    public boolean isSubRow() {
        return subRow;
    }

    public void setSubRow(boolean subRow) {
        this.subRow = subRow;
    }

    /**
     * A row of the same kind, index and height without cells; the runner fills in the cells it
     * prints. What remains of the design row stays on the design row.
     */
    @Override
    public IPrintWidget copy() {
        AbstractPWGridRow output = (AbstractPWGridRow) super.copy();
        // A new empty list, so cells added to the copy never reach the design row.
        output.cells = new ArrayList<>();
        output.height = height;
        output.rowIndex = rowIndex;
        output.rowType = rowType;
        output.adjustHeight = adjustHeight;
        output.subRow = subRow;
        return output;
    }
}
