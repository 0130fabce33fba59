package kd.bos.print.service.transform.grid;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridColumn;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractColumn;
import kd.bos.print.core.model.designer.grid.AbstractGrid;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid;
import kd.bos.print.service.transform.AbstractR1ControlReader;
import kd.bos.print.service.transform.AbstractTextReader;
import kd.bos.print.service.transform.ControlDto;

/**
 * Reads a LayoutGrid control into a designer layout grid: its columns and rows in index order,
 * the cells of each row in the order they are listed (the i-th cell goes to the i-th column), the
 * controls placed in cells, and the merge blocks.
 */
public class LayoutGridReader extends AbstractR1ControlReader {

    @Override
    public IReportObject createObject() {
        return new LayoutGrid();
    }

    @Override
    public IReportObject parseObject(ControlDto dto) {
        AbstractGrid grid = (AbstractGrid) super.parseObject(dto);
        kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid control =
                (kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid) dto.getControl();
        // A grid that is not a LayoutGrid skips this step. DataGridReader sets the flag from its
        // own control.
        if (grid instanceof LayoutGrid) {
            ((LayoutGrid) grid).setAutoAdjustHeight(control.isAutoAdjustHeight());
        }
        grid.setWholeRowPage(control.isWholeRowPage());
        grid.setBorderType(toBorderType(control.getBorderType()));

        // Children are split into columns and rows. Any other child type is ignored here.
        List<ControlDto> columns = new ArrayList<>();
        List<ControlDto> rows = new ArrayList<>();
        if (dto.getChildren() != null) {
            for (ControlDto child : dto.getChildren()) {
                if (child.getControl() instanceof LayoutGridColumn) {
                    columns.add(child);
                } else if (child.getControl() instanceof LayoutGridRow) {
                    rows.add(child);
                }
            }
        }
        // Sorting by index makes addColumn and addRow follow the designed order, whatever order
        // the children are listed in. List.sort is stable, so equal indexes keep their listing
        // order.
        columns.sort(Comparator.comparingInt(c -> ((LayoutGridColumn) c.getControl()).getIndex()));
        rows.sort(Comparator.comparingInt(r -> ((LayoutGridRow) r.getControl()).getIndex()));
        for (ControlDto columnDto : columns) {
            LayoutGridColumn columnControl = (LayoutGridColumn) columnDto.getControl();
            AbstractColumn column = grid.addColumn();
            readElement(column, columnControl);
            column.setWidthLom(parseToInt(columnControl.getColumnWidth()));
        }
        boolean afterDetail = false;
        for (ControlDto rowDto : rows) {
            LayoutGridRow rowControl = (LayoutGridRow) rowDto.getControl();
            // afterDetail is read before it is updated, so the Detail row itself still counts as
            // before-detail. Rows title, Detail, total see false, false, true.
            AbstractRow row = grid.addRow(getRowType(rowControl, afterDetail));
            afterDetail = afterDetail || "Detail".equals(rowControl.getRowType());
            readElement(row, rowControl);
            row.setHeightLom(parseToInt(rowControl.getRowHeight()));
            parseRow(row, rowControl);
            List<ControlDto> cells = rowDto.getChildren();
            if (cells != null) {
                // Cells pair with grid cells by position. Listed cells beyond row.getCellCount()
                // are dropped, and grid cells with no listed cell are left unread.
                for (int i = 0; i < cells.size() && i < row.getCellCount(); i++) {
                    parseCell(row.getCell(i), cells.get(i));
                }
            }
        }
        // Merge blocks are read last, when every row and column is already in the grid.
        readMergeBlocks(grid, control.getMergeConfig());
        return grid;
    }

    /**
     * Row type code of the grid's factory; a layout grid has normal rows (1) only.
     */
    protected int getRowType(LayoutGridRow rowControl, boolean afterDetail) {
        return 1;
    }

    /**
     * Hook for the row properties of a grid kind.
     */
    protected void parseRow(AbstractRow row, LayoutGridRow rowControl) {
    }

    /**
     * A cell is a text: binding, text format and style of its control, then the controls placed in it.
     */
    protected void parseCell(AbstractCell cell, ControlDto cellDto) {
        // Every cell control must be a Text, or this cast throws ClassCastException.
        Text control = (Text) cellDto.getControl();
        readElement(cell, control);
        bind(cell, control);
        AbstractTextReader.loadTextProp(cell, control, getStyleCache());
        List<ControlDto> children = cellDto.getChildren();
        // A cell with no children is only a text. With children, its placed controls are parsed
        // into it.
        if (children != null && !children.isEmpty()) {
            parseChildren(cell, children);
        }
    }

    /**
     * Merge settings are keyed "row_column" and give the block's start and length
     * (rowStart/columnStart/rowLength/columnLength), or only its span (rowspan/colspan).
     */
    private static void readMergeBlocks(AbstractGrid grid, Map<String, Map<String, Integer>> mergeConfig) {
        // No merge config means no merge blocks.
        if (mergeConfig == null) {
            return;
        }
        for (Map.Entry<String, Map<String, Integer>> entry : mergeConfig.entrySet()) {
            Map<String, Integer> config = entry.getValue();
            // A key without "_" throws when columnStart is absent, and a non-numeric part throws
            // NumberFormatException.
            String[] at = entry.getKey().split("_");
            int top = config.containsKey("rowStart") ? config.get("rowStart") : Integer.parseInt(at[0].trim());
            int left = config.containsKey("columnStart") ? config.get("columnStart") : Integer.parseInt(at[1].trim());
            // An explicit length wins over a span, and a missing one counts as 1.
            int rows = config.containsKey("rowLength") ? config.get("rowLength") : config.getOrDefault("rowspan", 1);
            int cols = config.containsKey("columnLength") ? config.get("columnLength") : config.getOrDefault("colspan", 1);
            // A 1x1 block merges nothing and is skipped. End row and column are inclusive, so key
            // "1_2" with rowspan 2 and colspan 3 gives MergeBlock(1, 2, 2, 4).
            if (rows > 1 || cols > 1) {
                grid.addMergeBlock(new MergeBlock(top, left, top + rows - 1, left + cols - 1));
            }
        }
    }

    /**
     * The designer's border type code: 0 for "noneBorder" or none, 1 for any other border type.
     */
    protected static int toBorderType(String borderType) {
        return borderType == null || borderType.isEmpty() || "noneBorder".equals(borderType) ? 0 : 1;
    }
}
