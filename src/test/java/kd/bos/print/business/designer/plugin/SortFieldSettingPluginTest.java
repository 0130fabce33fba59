/*
 * Tests the sort field dialog run by SortFieldSettingPlugin. The dialog lists the grid's candidate
 * fields in a combo, caps the number of sort rows and returns the chosen settings to its caller,
 * and those settings then order a printed grid. The dialog helper builds the form from an in-code
 * entity with an entry of four text fields, and it passes the grid id, data source, candidate
 * fields and existing settings as custom parameters. The last test puts the returned settings into
 * a DataGrid added to a print template, writes three entry rows and reads the printed workbook
 * back to check their order.
 */
package kd.bos.print.business.designer.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.property.EntryProp;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.print.api.PrintWork;
import kd.bos.print.service.BosPrintServiceImpl;
import kd.bos.print.service.BosPrintServiceImplTest;
import kd.bos.print.service.provider.AttachmentServiceProvider;

public class SortFieldSettingPluginTest {

    /**
     * For rows n this makes n candidate fields f0 to f(n-1), each with one ascending setting on
     * data source ds; for example, rows 2 gives f0 and f1, both asc.
     */
    private static FormView dialog(int rows) {
        List<Map<String, Object>> sortFields = new ArrayList<>();
        JSONArray settings = new JSONArray();
        for (int i = 0; i < rows; i++) {
            Map<String, Object> field = new HashMap<>();
            field.put("Key", "f" + i);
            field.put("Name", "Field " + i);
            sortFields.add(field);
            JSONObject setting = new JSONObject();
            setting.put("bindField", "f" + i);
            setting.put("bindName", "Field " + i);
            setting.put("dataSource", "ds");
            setting.put("orderBy", "asc");
            settings.add(setting);
        }
        FormShowParameter param = new FormShowParameter();
        param.setFormId("bos_prtsortfield");
        param.setCustomParam("datagridId", "grid1");
        param.setCustomParam("dataSource", "ds");
        param.setCustomParam("sortFields", sortFields);
        param.setCustomParam("sortSettings", settings);

        MainEntityType type = new MainEntityType("bos_prtsortfield");
        type.registerProperty(new DynamicSimpleProperty("id", "fid", Types.BIGINT, true));
        EntryType entry = new EntryType("entryentity");
        for (String field : new String[] {"bindfield", "bindname", "datasource", "orderby"}) {
            entry.registerProperty(new DynamicSimpleProperty(field, field, Types.VARCHAR, false));
        }
        // The entry is registered as a property of the main type, so the model can hold rows under
        // entryentity.
        type.registerProperty(new EntryProp("entryentity", entry));
        FormView view = new FormView(param, new FormDataModel(type));
        view.addControl(new Button("btnok"));
        view.addControl(new ComboEdit("bindfield"));
        view.addControl(new Control("entryentity"));
        view.addPlugin(new SortFieldSettingPlugin());
        view.createNewData();
        return view;
    }

    @Test
    public void okReturnsTheSortSettingsToTheParent() {
        FormView view = dialog(2);

        // The combo lists the candidate fields in the order of the sortFields parameter.
        assertEquals(Arrays.asList("f0", "f1"), Arrays.asList(
                ((ComboEdit) view.getControl("bindfield")).getComboItems().get(0).getValue(),
                ((ComboEdit) view.getControl("bindfield")).getComboItems().get(1).getValue()));
        view.click("btnok");

        // returnedData holds what the dialog handed back on OK; its dataGridId echoes the
        // datagridId custom parameter.
        Map<String, Object> returned = (Map<String, Object>) view.returnedData;
        assertEquals("grid1", returned.get("dataGridId"));
        List<Map<String, Object>> settings = (List<Map<String, Object>>) returned.get("sortSettings");
        assertEquals(2, settings.size());
        // Rows come back in entry order, so index 1 is the second setting, the one for f1.
        assertEquals("f1", settings.get(1).get("bindField"));
        assertEquals("Field 1", settings.get(1).get("bindName"));
        assertEquals("asc", settings.get(1).get("orderBy"));
        assertTrue(view.closed);
    }

    @Test
    public void aSixthSortRowIsRefused() {
        // Five rows already fill the dialog, so one more new-entry operation must be refused.
        FormView view = dialog(5);

        view.invokeOperation("newentry");

        // The count staying at 5 shows that no row was added, and the tip is the only message
        // shown.
        assertEquals(5, view.getModel().getEntryRowCount("entryentity"));
        assertEquals(Arrays.asList("tip: 最大支持5个排序字段"), view.notifications);
    }

    /** The setting the dialog returns sorts the printed rows of its grid by a field no column shows. */
    @Test
    public void aGridPrintsItsRowsInTheOrderOfASortFieldItDoesNotShow() throws Exception {
        String entry = "demo_salesorder.entryentity";
        FormView view = dialog(1);
        // Points the dialog at the bill's entry, which is the source the grid below prints.
        view.getFormShowParameter().setCustomParam("dataSource", entry);
        // Row 0 is set to sort by qty, descending; no cell of the grid is bound to qty, since the
        // grid prints only material.
        view.getModel().setValue("bindfield", "qty", 0);
        view.getModel().setValue("orderby", "desc", 0);
        view.click("btnok");
        String settings = JSON.toJSONString(((Map<String, Object>) view.returnedData).get("sortSettings"));
        // String.replace changes every occurrence of ]] in the text, so the template must hold
        // exactly one for the grid, its column, its detail row and its material cell to be added
        // once.
        String template = BosPrintServiceImplTest.template("tpl_9350", false, null).replace("]]",
                ",{\"id\":\"g\",\"key\":\"g\",\"type\":\"DataGrid\",\"parentId\":\"paper\",\"dataSource\":\"" + entry
                + "\",\"sortSettings\":" + settings + ",\"x\":{\"zh_CN\":10},\"y\":{\"zh_CN\":30},\"width\":{\"zh_CN\":60},\"height\":{\"zh_CN\":8}}"
                + ",{\"id\":\"c\",\"key\":\"c\",\"type\":\"DataColumn\",\"parentId\":\"g\",\"index\":0,\"columnWidth\":{\"zh_CN\":60}}"
                + ",{\"id\":\"r\",\"key\":\"r\",\"type\":\"DataRow\",\"parentId\":\"g\",\"index\":0,\"rowType\":\"Detail\",\"rowHeight\":{\"zh_CN\":8}}"
                + ",{\"id\":\"m\",\"key\":\"m\",\"type\":\"DataCell\",\"parentId\":\"g\",\"rowId\":\"r\",\"textFormat\":\"Text\",\"dataSource\":\""
                + entry + "\",\"bindField\":\"material\",\"dsType\":\"Entry\"}]]");
        // The same number, 9350, is the fid of the entry rows written below.
        PrintWork work = BosPrintServiceImplTest.work("tpl_9350", "xls", template, 9350L);
        // Pairs of material and qty: sorted by qty descending (3, 2, 1), the expected print order
        // is B, C, A.
        String[][] rows = {{"A", "1"}, {"B", "3"}, {"C", "2"}};
        for (int i = 0; i < rows.length; i++) {
            // A merge keyed on fentryid makes reruns update the rows with ids 93500 to 93502
            // instead of adding more.
            DB.execute(DBRoute.basedata, "merge into t_demo_salesorderentry (fentryid, fid, fseq, fmaterial, fqty) key (fentryid)"
                    + " values (?, ?, ?, ?, ?)", new Object[] {93500L + i, 9350L, i + 1, rows[i][0], new BigDecimal(rows[i][1])});
        }

        new BosPrintServiceImpl().doPrint("task_9350", work);

        // The printed workbook is read from the first attachment detail stored under the task id.
        String path = AttachmentServiceProvider.getProvider().getPrtAttach("task_9350").getAttachDetail().get(0).getFilePath();
        List<String> materials = new ArrayList<>();
        try (XSSFWorkbook book = new XSSFWorkbook(FileServiceFactory.getAttachmentFileService().getInputStream(path))) {
            for (Row row : book.getSheetAt(0)) {
                for (Cell cell : row) {
                    // Only cells whose whole text is A, B or C are collected, which skips headers
                    // and any other text.
                    if (cell.getStringCellValue().matches("[ABC]")) {
                        materials.add(cell.getStringCellValue());
                    }
                }
            }
        }
        assertEquals(Arrays.asList("B", "C", "A"), materials);
    }
}
