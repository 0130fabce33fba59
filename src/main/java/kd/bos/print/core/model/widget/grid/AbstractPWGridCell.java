package kd.bos.print.core.model.widget.grid;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;

/**
 * A grid cell: text with a cell value (fixed text, a field, a statistic or a computation), or
 * widgets placed inside it. A cell may head or be covered by a merge block.
 */
public abstract class AbstractPWGridCell extends PWText implements IPrintWidgetContainer {

    private static final long serialVersionUID = 1L;

    private ACellValue cellValue;

    private MergeType mergeType;

    private MergeBlock mergeBlock;

    /**
     * Widgets placed inside the cell, in the order they were added.
     */
    private List<IPrintWidget> children = new ArrayList<>();

    private int rowIndex;

    private boolean subCell;

    private String oriOutPutText;

    public ACellValue getCellValue() {
        return cellValue;
    }

    public void setCellValue(ACellValue cellValue) {
        this.cellValue = cellValue;
    }

    public MergeType getMergeType() {
        return mergeType;
    }

    public void setMergeType(MergeType mergeType) {
        this.mergeType = mergeType;
    }

    public MergeBlock getMergeBlock() {
        return mergeBlock;
    }

    public void setMergeBlock(MergeBlock mergeBlock) {
        this.mergeBlock = mergeBlock;
    }

    @Override
    public void addChild(IPrintWidget child) {
        children.add(child);
    }

    @Override
    public List<IPrintWidget> getChildren() {
        return children;
    }

    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /**
     * Index of the design row the cell belongs to (in its own grid, for a cell of a sub grid).
     */
    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * True for a cell printed from a sub grid into a row of its parent grid.
     */
    public boolean isSubCell() {
        return subCell;
    }

    public void setSubCell(boolean subCell) {
        this.subCell = subCell;
    }

    /**
     * The text of the value before it was formatted.
     */
    public String getOriOutPutText() {
        return oriOutPutText;
    }

    public void setOriOutPutText(String oriOutPutText) {
        this.oriOutPutText = oriOutPutText;
    }

    /**
     * Stretches the cell to the given height, e.g. to the tallest cell of its row.
     */
    public void adjustHeight(int height) {
        // With no rectangle yet, one is made at the origin with zero width just to hold the
        // height.
        Rectangle rect = getRectangle();
        if (rect == null) {
            setRectangle(new Rectangle(0, 0, 0, height));
        } else {
            rect.height = height;
        }
    }

    /**
     * The copy has the cell's value, merge role and a list of its own holding the same child
     * widgets.
     */
    @Override
    public IPrintWidget copy() {
        AbstractPWGridCell output = (AbstractPWGridCell) super.copy();
        // The cell value and the merge block are shared with the original, not copied.
        output.cellValue = cellValue;
        output.mergeType = mergeType;
        output.mergeBlock = mergeBlock;
        // Children added to either cell later do not appear in the other.
        output.children = new ArrayList<>(children);
        output.rowIndex = rowIndex;
        output.subCell = subCell;
        return output;
    }
}
