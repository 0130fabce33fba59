/*
 * Tests the printing scheme list plug-in over three seeded scheme rows. Two belong to bill form
 * demo_j12, one preferred and one not, and the third is a preferred row for demo_j12_other. Each
 * test gets a new list view with a toolbar and the plug-in. Rows are chosen by setting the bill
 * list's selected rows, and actions run by clicking toolbar items. Results are read back with
 * direct queries on t_bas_printingscheme. Cleanup also undoes the cloud and app metadata changes
 * made by the tree test.
 */
package kd.bos.form.plugin.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Toolbar;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.list.ListView;

/** The printing scheme list (bos_printingscheme) with PrintingSchemeListEdit, clicked on its toolbar. */
class PrintingSchemeListEditTest {

    private ListView view;
    private PrintingSchemeListEdit plugin;

    @BeforeEach
    void openList() {
        // 12001 starts as the preferred scheme of demo_j12, so making 12002 preferred must clear
        // it.
        scheme(12001L, "demo_j12", "1");
        scheme(12002L, "demo_j12", "0");
        scheme(12003L, "demo_j12_other", "1");
        ListShowParameter param = new ListShowParameter();
        param.setFormId("bos_printingscheme");
        param.setBillFormId("bos_printingscheme");
        view = new ListView(param, new FormDataModel(EntityMetadataCache.getDataEntityType("bos_printingscheme")));
        view.addControl(new Toolbar("toolbarap"));
        plugin = new PrintingSchemeListEdit();
        view.addPlugin(plugin);
        view.createNewData();
    }

    @AfterEach
    void cleanUp() {
        // Removes all three scheme rows, including any the delete test left.
        DB.execute(DBRoute.basedata, "delete from t_bas_printingscheme where fid in (12001, 12002, 12003)");
        // Detaches demo_app from the test cloud and deletes that cloud. In tests that never set
        // them, these statements change nothing.
        DB.execute(DBRoute.meta, "update T_META_BIZAPP set FBIZCLOUDID = null where FID = 'demo_app'");
        DB.execute(DBRoute.meta, "delete from T_META_BIZCLOUD where FID = 'demo_j12_cloud'");
    }

    @Test
    void expandingAnAppShowsItsBillsByName() {
        // Puts the app under a new cloud, then builds the tree again so it reflects that metadata.
        DB.execute(DBRoute.meta, "merge into T_META_BIZCLOUD (FID, FNUMBER) key (FID) values ('demo_j12_cloud', 'demo_j12_cloud')");
        DB.execute(DBRoute.meta, "update T_META_BIZAPP set FBIZCLOUDID = 'demo_j12_cloud' where FID = 'demo_app'");
        plugin.initializeTree(null);

        plugin.expandNode("app_demo_app");

        // The bill node, looked up by form id, must show the form's name rather than its id.
        assertEquals("销售订单", plugin.getTreeModel().getRoot().getTreeNode("demo_salesorder", 20).getText());
    }

    @Test
    void settingAPreferredSchemeLeavesOnePreferredSchemePerBillForm() {
        select(12002L);

        click("tblsetdefault");

        // After the click, only 12002 is preferred for demo_j12, and the other form's preferred
        // scheme, 12003, is left alone.
        assertEquals(Collections.singletonList(12002L), preferred("demo_j12"));
        assertEquals(Collections.singletonList(12003L), preferred("demo_j12_other"));
        assertTrue(view.notifications.get(0).startsWith("success: "));
    }

    @Test
    void deleteAsksFirstAndDeletesOnYes() {
        select(12001L);

        // Delete waits for confirmation: one confirm is shown and all three rows are still
        // present.
        click("tbldel");
        assertEquals(1, view.confirms.size());
        assertEquals(3, count());

        view.answerConfirm(MessageBoxResult.Yes);
        // Answering Yes removes only the selected row, so the count goes from 3 to 2.
        assertEquals(2, count());
    }

    /**
     * Selects one row by primary key on the billlistap list control, replacing any earlier
     * selection.
     */
    private void select(long id) {
        BillList list = view.getControl("billlistap");
        list.setSelectedRows(new ListSelectedRowCollection(Collections.singletonList(new ListSelectedRow(id))));
    }

    /**
     * Fires a toolbar item click by key, passing null as its second argument.
     */
    private void click(String item) {
        Toolbar toolbar = view.getControl("toolbarap");
        toolbar.itemClick(item, null);
    }

    /**
     * Upserts one enabled scheme numbered "S" plus its id, so 12001 gives S12001. preferred is "1"
     * or "0".
     */
    private static void scheme(long id, String billFormId, String preferred) {
        DB.execute(DBRoute.basedata, "merge into t_bas_printingscheme (fid, fnumber, fbillformid, fispreference, fenable)"
                + " key (fid) values (?, ?, ?, ?, '1')", new Object[] { id, "S" + id, billFormId, preferred });
    }

    /**
     * Returns the ids of the form's schemes whose fispreference is '1', or an empty list when
     * there are none.
     */
    private static List<Long> preferred(String billFormId) {
        return DB.query(DBRoute.basedata, "select fid from t_bas_printingscheme where fbillformid = ? and fispreference = '1'",
                new Object[] { billFormId }, rs -> {
                    List<Long> ids = new ArrayList<>();
                    while (rs.next()) {
                        ids.add(rs.getLong(1));
                    }
                    return ids;
                });
    }

    /**
     * Counts only the three seeded rows and falls back to 0 if the query returns no row.
     */
    private static int count() {
        return DB.query(DBRoute.basedata, "select count(*) from t_bas_printingscheme where fid in (12001, 12002, 12003)",
                new Object[0], rs -> rs.next() ? rs.getInt(1) : 0);
    }
}
