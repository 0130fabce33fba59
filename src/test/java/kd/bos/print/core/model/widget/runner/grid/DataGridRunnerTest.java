/*
 * Lays a PWDataGrid out through its page's runner and inspects the grid copies placed on the
 * output pages. run puts the grid on a 1000 x 500 page and hooks a Provider that returns the same
 * rows for any data source. It then executes the page runner against a RelativeContext built on an
 * emptied copy of the page, and gathers the grids from the context's page pool. Rows are added by
 * an integer type; type 4 yields a PWGroupRow, as the cast shows. Each test first gets a fresh
 * ExecuteContext with a page limit of 1000.
 */
package kd.bos.print.core.model.widget.runner.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.IPrintDataProvider;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.execute.helper.ExecuteHelper;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.GroupDesc;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridCell;
import kd.bos.print.core.model.widget.grid.datagrid.PWGroupRow;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;
import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.RelativeContext;
import kd.bos.print.core.plugin.PrintPluginProxy;

class DataGridRunnerTest {

    private static final String DS = "bill";

    @BeforeEach
    void context() {
        ExecuteContext context = new ExecuteContext();
        context.setPageLimit(1000);
        ExecuteContext.set(context);
    }

    @Test
    void gridLongerThanPageIsSplitWithTitleRowOnEveryPage() {
        PWDataGrid grid = grid();
        // With this flag, a title row is expected at the top of every output page, not only the
        // first.
        grid.setTitleRowEveryPage(true);
        row(grid, 1, new CellValueText("No."));
        row(grid, 2, new CellValueField("no"));
        List<DataRowSet> data = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            DataRowSet rowSet = new DataRowSet();
            rowSet.put("no", new TextField(String.valueOf(i)));
            data.add(rowSet);
        }

        // Twenty rows 100 high cannot fit on a 500-high page, so the grid has to be split over
        // several pages.
        List<PWDataGrid> pages = run(grid, data);

        assertTrue(pages.size() > 1);
        int details = 0;
        for (PWDataGrid page : pages) {
            List<AbstractPWDataGridRow> rows = page.getOutputRows();
            assertEquals(1, rows.get(0).getRowType());
            assertEquals("No.", rows.get(0).getCell(0).getOutputText());
            // Every row after the leading title is a detail row. A total of exactly 20 shows that
            // no record was lost or repeated across page breaks.
            details += rows.size() - 1;
        }
        assertEquals(20, details);
        List<AbstractPWDataGridRow> last = pages.get(pages.size() - 1).getOutputRows();
        // The last row of the last page holds 20, so records keep their data order across pages.
        assertEquals("20", last.get(last.size() - 1).getCell(0).getOutputText());
    }

    @Test
    void groupRunnerPrintsSumRowPerGroup() {
        PWDataGrid grid = grid();
        PWGroupRow groupRow = (PWGroupRow) row(grid, 4, new CellValueField("g"));
        GroupDesc groupDesc = new GroupDesc();
        groupDesc.setGroupField("g");
        groupRow.setGroupDesc(groupDesc);
        row(grid, 2, new CellValueField("amt"));
        CellValueStat groupSum = new CellValueStat("amt");
        // The expected output shows what this stat type gives here: a per-group sum of amt, 1 plus
        // 2 equals 3 for A, and 5 for B.
        groupSum.setStatType(18);
        row(grid, 3, groupSum);
        List<DataRowSet> data = new ArrayList<>();
        String[][] records = {{"A", "1"}, {"A", "2"}, {"B", "5"}};
        for (String[] record : records) {
            DataRowSet rowSet = new DataRowSet();
            rowSet.put("g", new TextField(record[0]));
            rowSet.put("amt", new DecimalField(new java.math.BigDecimal(record[1])));
            data.add(rowSet);
        }

        List<PWDataGrid> pages = run(grid, data);

        List<String> texts = new ArrayList<>();
        for (PWDataGrid page : pages) {
            for (AbstractPWDataGridRow row : page.getOutputRows()) {
                texts.add(row.getRowType() + ":" + row.getCell(0).getOutputText());
            }
        }
        // For each group the output is the group row with its key, then its detail rows, then its
        // statistic row.
        assertEquals(java.util.Arrays.asList("4:A", "2:1", "2:2", "3:3", "4:B", "2:5", "3:5"), texts);
    }

    private static PWDataGrid grid() {
        PWDataGrid grid = new PWDataGrid();
        grid.setId("grid");
        grid.setType("DataGrid");
        grid.setDatasource(DS);
        grid.setPrintAtPage(PrintAtPage.Nature);
        grid.setPrintable(true);
        grid.setRectangle(new Rectangle(0, 0, 1000, 100));
        // One column fills the grid's full width of 1000, so cell 0 is the only cell in each row.
        grid.addColumn().setWidth(1000);
        return grid;
    }

    private static AbstractPWDataGridRow row(PWDataGrid grid, int type, CellValueText value) {
        AbstractPWDataGridRow row = grid.addRow(type);
        row.setHeight(100);
        PWDataGridCell cell = row.getCell(0);
        cell.setCellValue(value);
        return row;
    }

    /**
     * Field cells also get the grid's data source and the value's field as their binding; text
     * cells only carry the constant.
     */
    private static AbstractPWDataGridRow row(PWDataGrid grid, int type, CellValueField value) {
        AbstractPWDataGridRow row = grid.addRow(type);
        row.setHeight(100);
        PWDataGridCell cell = row.getCell(0);
        cell.setCellValue(value);
        cell.setDatasource(DS);
        cell.setBindField(value.getField());
        return row;
    }

    /**
     * Lays the grid out on 1000 x 500 pages; returns the grid as cached on each page, in page
     * order.
     */
    private static List<PWDataGrid> run(PWDataGrid grid, List<DataRowSet> data) {
        PWPage page = new PWPage();
        page.setRectangle(new Rectangle(0, 0, 1000, 500));
        page.addChild(grid);
        // No template is needed; the model serves only to supply data through the hooked provider.
        RuntimeModel model = new RuntimeModel(null);
        model.hookDataProvider(new Provider(data), Collections.singletonMap(DS, new PrtDataSource(DS, DsType.ENTRY)));
        ExecuteHelper helper = new ExecuteHelper(model);
        helper.setDelayVarProvider(new DelayVarProvider());
        // The RelativeContext starts from the page with its children removed, so output pages
        // begin without the original grid.
        PWPage emptyPage = (PWPage) page.copy();
        emptyPage.setChildren(new ArrayList<>());
        RelativeContext context = new RelativeContext(emptyPage, 0);

        IRunner runner = page.getRunner();
        runner.setRelativeContext(context);
        runner.execute(helper);

        List<PWDataGrid> grids = new ArrayList<>();
        for (PWPage outputPage : context.getPagePool().values()) {
            for (Object child : outputPage.getChildren()) {
                // Only grids are collected; any other children on the output pages are ignored.
                if (child instanceof PWDataGrid) {
                    grids.add((PWDataGrid) child);
                }
            }
        }
        return grids;
    }

    /**
     * The data source argument is ignored, and getData returns the same list every time.
     */
    private static class Provider implements IPrintDataProvider {
        private final List<DataRowSet> rows;

        Provider(List<DataRowSet> rows) {
            this.rows = rows;
        }

        @Override
        public List<DataRowSet> getData(PrtDataSource dataSource) {
            return rows;
        }

        @Override
        public void setPluginProxy(PrintPluginProxy pluginProxy) {
        }

        @Override
        public PrintPluginProxy getPluginProxy() {
            return null;
        }

        @Override
        public byte[] getImageByte(String imageId) {
            return null;
        }

        @Override
        public void setInteFormatId(Long inteFormatId) {
        }
    }
}
