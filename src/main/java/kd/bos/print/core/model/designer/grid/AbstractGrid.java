package kd.bos.print.core.model.designer.grid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * Designer grid: columns, rows of cells and merge blocks. Columns are added first; each row
 * added then gets one cell per column, all made by the grid kind's factory.
 */
public abstract class AbstractGrid extends AbstractElement implements IReportObject {

    private List<AbstractColumn> columns = new ArrayList<>();

    private List<AbstractRow> rows = new ArrayList<>();

    /**
     * Blocks keyed by "top_left", e.g. "2_1".
     */
    private Map<String, MergeBlock> mergeBlocks = new LinkedHashMap<>();

    private int borderType;

    private boolean wholeRowPage;

    protected abstract IGridsFactory getGridsFactory();

    /**
     * Add all columns before any rows. addRow sizes each row by the current column count, and a
     * later column gives existing rows no cell for it.
     */
    public AbstractColumn addColumn() {
        AbstractColumn column = getGridsFactory().createColumn();
        columns.add(column);
        return column;
    }

    /**
     * Adds a row of the given type code with a new cell for every column.
     */
    public AbstractRow addRow(int type) {
        IGridsFactory factory = getGridsFactory();
        // The type code picks the row kind through the grid kind's factory.
        AbstractRow row = factory.createRow(type, columns.size());
        // Every place gets a cell, so getCell never returns null for rows made here.
        for (int i = 0; i < columns.size(); i++) {
            row.setCell(i, factory.createCell());
        }
        rows.add(row);
        return row;
    }

    public AbstractColumn getColumn(int index) {
        return columns.get(index);
    }

    public int getColumnsCount() {
        return columns.size();
    }

    public AbstractRow getRow(int index) {
        return rows.get(index);
    }

    public int getRowsCount() {
        return rows.size();
    }

    /**
     * How often a row is drawn when the grid is laid out once.
     */
    public int getRowDrawingTimes(AbstractRow row) {
        // Always 1 here; a subclass may report more.
        return 1;
    }

    /**
     * Sum of the row heights.
     */
    @Override
    public int getHeightLom() {
        // The grid height is always the sum of its rows, and 0 with no rows. setHeightLom does not
        // change it.
        int height = 0;
        for (AbstractRow row : rows) {
            height += row.getHeightLom();
        }
        return height;
    }

    public void addMergeBlock(MergeBlock block) {
        // A second block with the same top-left corner replaces the first. LinkedHashMap keeps
        // insertion order.
        mergeBlocks.put(block.getTop() + "_" + block.getLeft(), block);
    }

    public Map<String, MergeBlock> getMergeBlocks() {
        return mergeBlocks;
    }

    /**
     * Border type code of the grid, as the print widget takes it.
     */
    public int getBorderType() {
        return borderType;
    }

    public void setBorderType(int borderType) {
        this.borderType = borderType;
    }

    /**
     * Whether a row split by a page break moves whole to the next page.
     */
    public boolean isWholeRowPage() {
        return wholeRowPage;
    }

    public void setWholeRowPage(boolean wholeRowPage) {
        this.wholeRowPage = wholeRowPage;
    }
}
