/*
 * Prints templates end to end through BosPrintServiceImpl to an xls file and reads the sheet back,
 * to check that PrintDsSamplePlugin feeds custom data sources. Each test parses a template from
 * BosPrintServiceImplTest with the plug-in enabled and adds a two-column data grid bound to a
 * custom source. It wraps the template in a print work and compares the non-empty cell texts of
 * the first sheet, in row order. The cleanup installs a fresh ExecuteContext so one print's state
 * does not carry into the next test.
 */
package kd.bos.print.service.sample;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.report.ReportListModel;
import kd.bos.mvc.report.ReportView;
import kd.bos.print.api.PrintWork;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.MetadataUtil;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGrid;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridCell;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridRow;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridColumn;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.service.BosPrintServiceImpl;
import kd.bos.print.service.BosPrintServiceImplTest;

class PrintDsSamplePluginTest {

    @AfterEach
    void resetContext() {
        ExecuteContext.set(new ExecuteContext());
    }

    /** A template naming the sample plug-in gets the rows of its custom data source "ds" printed in its grid. */
    @Test
    void customDataSourceRowsOfThePluginArePrinted() throws Exception {
        // JSON list with one enabled entry naming the sample plug-in class.
        String plugins = "[{\"className\":\"" + PrintDsSamplePlugin.class.getName() + "\",\"enabled\":true}]";
        PrintMetadata metadata = MetadataUtil.parseMetadata(BosPrintServiceImplTest.template("tpl_9601", false, plugins));
        metadata.getPages().get(0).addAll(grid("ds", "test1", "test2"));
        PrintWork work = BosPrintServiceImplTest.work("tpl_9601", "xls", metadata.toString(), 9601L);

        // Cells are read left to right, row by row, so after the first value each pair is one ds
        // row's test1 then test2.
        assertEquals(Arrays.asList("SO-9601", "1", "12", "12", "123", "1", "1234", "12", "1235"), print(work));
    }

    /** The grid of the report page the print comes from fills the custom data source "reportlistap" with the template's fields. */
    @Test
    void reportRowsOfThePageArePrinted() throws Exception {
        String plugins = "[{\"className\":\"" + PrintDsSamplePlugin.class.getName() + "\",\"enabled\":true}]";
        PrintMetadata metadata = MetadataUtil.parseMetadata(BosPrintServiceImplTest.template("tpl_9602", false, plugins));
        metadata.getPages().get(0).addAll(grid("reportlistap", "billno", "amount"));
        MainEntityType type = EntityMetadataCache.getDataEntityType("demo_salesorder");
        DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
        // Two demo_salesorder objects, R-1 with 10.5 and R-2 with 7, become the rows the report
        // list model holds.
        for (String[] bill : new String[][] {{"R-1", "10.5"}, {"R-2", "7"}}) {
            DynamicObject row = new DynamicObject(type);
            row.set("billno", bill[0]);
            row.set("amount", new BigDecimal(bill[1]));
            rows.add(row);
        }
        ReportView report = new ReportView(new FormShowParameter(), null, new ReportListModel(rows));
        // The view goes into the current session and the task is given its page id, so the print
        // can reach the report's rows.
        SessionManager.getCurrent().put(report);
        PrintWork work = BosPrintServiceImplTest.work("tpl_9602", "xls", metadata.toString(), 9602L);
        work.getTaskList().get(0).setPageId(report.getPageId());

        assertEquals(Arrays.asList("SO-9602", "R-1", "10.5", "R-2", "7"), print(work));
    }

    /**
     * Runs the print, takes the first attachment of the returned task from the attach service, and
     * opens it from the attachment file service as an XLSX workbook. Every cell is read with
     * getStringCellValue, which in POI throws for a numeric cell, so all printed cells must be
     * text. Empty strings are skipped, leaving only printed values.
     */
    private static List<String> print(PrintWork work) throws Exception {
        String taskId = new BosPrintServiceImpl().doPrint(null, work);
        String path = ExecuteService.getAttachService().getPrtAttach(taskId).getAttachDetail().get(0).getFilePath();
        List<String> values = new ArrayList<>();
        try (XSSFWorkbook book = new XSSFWorkbook(FileServiceFactory.getAttachmentFileService().getInputStream(path))) {
            for (Row row : book.getSheetAt(0)) {
                for (Cell cell : row) {
                    if (!cell.getStringCellValue().isEmpty()) {
                        values.add(cell.getStringCellValue());
                    }
                }
            }
        }
        return values;
    }

    /**
     * Builds one data grid on the paper: the grid at x 10, y 30, 80 wide and 8 high, one Detail
     * row 8 high, and two columns 40 wide each (40 + 40 = 80). Each column has a text cell on that
     * row, bound to a field of the custom source ds. Only fields[0] and fields[1] are used;
     * passing fewer than two throws ArrayIndexOutOfBoundsException.
     */
    private static List<Control> grid(String ds, String... fields) {
        List<Control> controls = new ArrayList<>();
        DataGrid grid = control(new DataGrid(), "dg", "DataGrid", "paper");
        grid.setDataSource(ds);
        grid.setX(new LocaleValue<Number>(10));
        grid.setY(new LocaleValue<Number>(30));
        grid.setWidth(new LocaleValue<Number>(80));
        grid.setHeight(new LocaleValue<Number>(8));
        controls.add(grid);
        DataGridRow row = control(new DataGridRow(), "dgr", "DataRow", "dg");
        row.setRowType("Detail");
        row.setRowHeight(new LocaleValue<Number>(8));
        controls.add(row);
        for (int c = 0; c < 2; c++) {
            LayoutGridColumn column = control(new LayoutGridColumn(), "dgc" + c, "DataColumn", "dg");
            column.setIndex(c);
            column.setColumnWidth(new LocaleValue<Number>(40));
            controls.add(column);
            DataGridCell cell = control(new DataGridCell(), "dgx" + c, "DataCell", "dg");
            cell.setRowId("dgr");
            cell.setDataSource(ds);
            cell.setDsType("Custom");
            cell.setBindField(fields[c]);
            cell.setTextFormat("Text");
            controls.add(cell);
        }
        return controls;
    }

    /**
     * Gives id and key the same value, sets type and parent id, and returns the same object with
     * its own type so callers can keep configuring it.
     */
    private static <T extends Control> T control(T c, String id, String type, String parentId) {
        c.setId(id);
        c.setKey(id);
        c.setType(type);
        c.setParentId(parentId);
        return c;
    }
}
