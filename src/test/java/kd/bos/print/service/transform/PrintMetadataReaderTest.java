/*
 * Checks how PrintMetadataReader turns print metadata controls into the designer ReportModel. Each
 * test adds controls to the page list. read then wraps them in metadata for demo_salesorder, with
 * a 210 by 297 paper and margins of 10. It parses the model and returns the first page's children
 * in the order they were added. grid expands a compact table of strings into the column, row and
 * cell controls of one grid.
 */
package kd.bos.print.service.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGrid;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridCell;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridRow;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridColumn;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridDetailRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridNormalRow;

class PrintMetadataReaderTest {

    private static final String FORM = "demo_salesorder";

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<Control> page = new ArrayList<>();

    private List<AbstractElement> read() {
        Paper paper = new Paper();
        paper.setId("paper");
        paper.setType("Paper");
        paper.setWidth(210);
        paper.setHeight(297);
        paper.setMarginLeft(10);
        paper.setMarginRight(10);
        paper.setMarginTop(10);
        paper.setMarginBottom(10);
        PrintMetadata metadata = new PrintMetadata();
        metadata.setFormId(FORM);
        metadata.setPaper(paper);
        metadata.setPages(Collections.singletonList(page));
        ReportModel model = new PrintMetadataReader().parseModel(metadata);
        return model.getPages().get(0).getChildren();
    }

    private static <T extends Control> T control(T c, String id, String type, String parentId) {
        c.setId(id);
        c.setKey(id);
        c.setType(type);
        c.setParentId(parentId);
        return c;
    }

    /**
     * With no data source, the label is what the model returns as the bind field, as the
     * assertions on unbound texts and cells show.
     */
    private static <T extends Text> T text(T t, String ds, String bindField, String label) {
        t.setDataSource(ds);
        t.setBindField(bindField);
        t.setBindText(new LocaleValue<>(label));
        t.setTextFormat("Text");
        return t;
    }

    /**
     * Adds the grid, then one column per entry of the first row, 30, 40, 50… wide, then rows in
     * the order of rowTypes, 8 high. Ids follow grid id + "c"/"r" + index, and cells row id + "x"
     * + index. Each cell spec is "source|field|label" with an optional fourth part, the stat type.
     * split with limit -1 keeps empty parts, so "||客户" gives empty source and field. Detail rows
     * become DataGridRow, and a DataGrid's cells become DataGridCell. A stat type on a LayoutGrid
     * cell fails the cast.
     */
    private void grid(LayoutGrid grid, String[][] cells, String... rowTypes) {
        page.add(grid);
        for (int c = 0; c < cells[0].length; c++) {
            LayoutGridColumn column = control(new LayoutGridColumn(), grid.getId() + "c" + c, "DataColumn", grid.getId());
            column.setIndex(c);
            column.setColumnWidth(new LocaleValue<>(30 + c * 10));
            page.add(column);
        }
        for (int r = 0; r < rowTypes.length; r++) {
            LayoutGridRow row = "Detail".equals(rowTypes[r]) ? new DataGridRow() : new LayoutGridRow();
            control(row, grid.getId() + "r" + r, "DataRow", grid.getId());
            row.setIndex(r);
            row.setRowType(rowTypes[r]);
            row.setRowHeight(new LocaleValue<>(8));
            page.add(row);
            for (int c = 0; c < cells[r].length; c++) {
                String[] spec = cells[r][c].split("\\|", -1);
                LayoutGridCell cell = grid instanceof DataGrid ? new DataGridCell() : new LayoutGridCell();
                control(cell, row.getId() + "x" + c, "DataCell", grid.getId());
                cell.setRowId(row.getId());
                text(cell, spec[0], spec[1], spec[2]);
                if (spec.length > 3) {
                    ((DataGridCell) cell).setStatType(spec[3]);
                }
                page.add(cell);
            }
        }
    }

    @Test
    void textIsPlacedInLomWithItsBindingAndStyle() {
        Text billno = text(control(new Text(), "t1", "Text", "paper"), FORM, "billno", "[单据编号]");
        billno.setX(new LocaleValue<>(12.5));
        billno.setY(new LocaleValue<>(20));
        billno.setWidth(new LocaleValue<>(50));
        billno.setHeight(new LocaleValue<>(8));
        billno.setBold(new LocaleValue<>(true));
        page.add(billno);
        page.add(text(control(new Text(), "t2", "Text", "paper"), null, null, "销售订单"));

        List<AbstractElement> children = read();

        TextObject bound = (TextObject) children.get(0);
        // Lom values are ten times the metadata numbers: x 12.5 reads as 125, y 20 as 200, width
        // 50 as 500.
        assertEquals(125, bound.getXLom());
        assertEquals(200, bound.getYLom());
        assertEquals(500, bound.getWidthLom());
        assertEquals(FORM, bound.getDatasource());
        assertEquals("billno", bound.getBindField());
        assertTrue(bound.getStyleAttribute().isBold());
        // an unbound text shows its label
        assertEquals("销售订单", ((TextObject) children.get(1)).getBindField());
    }

    @Test
    void layoutGridGetsItsColumnsRowsCellsAndMergeBlocks() {
        LayoutGrid grid = control(new LayoutGrid(), "lg", "LayoutGrid", "paper");
        Map<String, Map<String, Integer>> merge = new HashMap<>();
        Map<String, Integer> span = new HashMap<>();
        span.put("rowspan", 1);
        span.put("colspan", 2);
        // Key "1_0" is row 1, column 0, the 备注 cell. With rowspan 1 and colspan 2, bottom is 1 + 1
        // − 1 = 1 and right is 0 + 2 − 1 = 1.
        merge.put("1_0", span);
        grid.setMergeConfig(merge);
        // Row 0 holds the 客户 label and the customer field of the form. Row 1 holds the 备注 label
        // and an empty cell.
        grid(grid, new String[][] {{"||客户", FORM + "|customer|[客户]"}, {"||备注", "||"}}, "Normal", "Normal");

        kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid read =
                (kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid) read().get(0);

        assertEquals(2, read.getColumnsCount());
        // Column 1 was set 30 + 1 × 10 = 40 wide, read as 400.
        assertEquals(400, read.getColumn(1).getWidthLom());
        assertEquals(2, read.getRowsCount());
        // Two rows of 8 make 16, read as 160.
        assertEquals(160, read.getHeightLom());
        assertEquals("客户", read.getRow(0).getCell(0).getBindField());
        assertEquals(FORM, read.getRow(0).getCell(1).getDatasource());
        assertEquals("customer", read.getRow(0).getCell(1).getBindField());
        MergeBlock block = read.getMergeBlocks().get("1_0");
        assertEquals(1, block.getBottom());
        assertEquals(1, block.getRight());
    }

    @Test
    void dataGridRowsAreTitleDetailAndStatRowsInIndexOrder() {
        String entry = FORM + ".entryentity";
        DataGrid grid = control(new DataGrid(), "dg", "DataGrid", "paper");
        grid.setDataSource(entry);
        grid.setFixedRowAtPage(true);
        // A Title row of labels, a Detail row bound to material and qty, and a Total row whose qty
        // cell carries the stat type sum.
        grid(grid, new String[][] {{"||物料", "||数量"}, {entry + "|material|[物料]", entry + "|qty|[数量]"},
                {"||合计", entry + "|qty|[数量]|sum"}}, "Title", "Detail", "Total");

        kd.bos.print.core.model.designer.grid.datagrid.DataGrid read =
                (kd.bos.print.core.model.designer.grid.datagrid.DataGrid) read().get(0);

        assertEquals(entry, read.getDatasource());
        assertTrue(read.isFixedRowAtPage());
        // Title and Total rows come back as DataGridNormalRow, with only the Total marked as a
        // stat row. The Detail row comes back as DataGridDetailRow.
        assertEquals(false, ((DataGridNormalRow) read.getRow(0)).isStatRow());
        assertTrue(read.getRow(1) instanceof DataGridDetailRow);
        assertTrue(((DataGridNormalRow) read.getRow(2)).isStatRow());
        assertEquals("qty", read.getRow(1).getCell(1).getBindField());
        assertEquals("sum", ((kd.bos.print.core.model.designer.grid.datagrid.DataGridCell) read.getRow(2).getCell(1)).getStatType());
        assertEquals("合计", read.getRow(2).getCell(0).getBindField());
    }
}
