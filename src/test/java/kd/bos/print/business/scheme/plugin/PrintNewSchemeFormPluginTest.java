/*
 * Runs PrintNewSchemeFormPlugin inside a FormView for bos_printnewscheme, with tables seeded by
 * merge statements. The first test builds a cloud, app and form chain plus two template rows for
 * one form, then inspects the plugin's tree model. The second test seeds a form, a template and a
 * stored condition, then clicks the form's node. It checks the loaded entry rows and combo items,
 * adds a row and saves. Meta rows are merged, keyed by FID, so reruns reuse them.
 */
package kd.bos.print.business.scheme.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.print.business.scheme.dao.PrintConditionDao;
import kd.bos.print.business.scheme.entity.ComplexSettingItem;

/** The print condition page: focusing a form's node loads its conditions, saving stores the edited rows. */
class PrintNewSchemeFormPluginTest {

    /**
     * Runs after each test. It deletes only the condition for demo_j13 and the template info rows
     * for demo_j13b.
     */
    @AfterEach
    void cleanUp() {
        DB.execute(DBRoute.basedata, "delete from t_bas_printcondition where fbillnumber = 'demo_j13'");
        DB.execute(DBRoute.basedata, "delete from t_bas_printtplinfo where fbillformid = 'demo_j13b'");
    }

    /** A form with two templates is listed once in the page's tree. */
    @Test
    void aFormWithTwoTemplatesIsListedOnce() {
        // The cloud, app and form rows are linked through FBIZCLOUDID and FBIZAPPID, which puts
        // the form under the j13_app node.
        DB.execute(DBRoute.meta, "merge into T_META_BIZCLOUD (FID, FNUMBER) key (FID) values ('j13_cloud', 'j13_cloud')");
        DB.execute(DBRoute.meta, "merge into T_META_BIZAPP (FID, FNUMBER, FBIZCLOUDID) key (FID)"
                + " values ('j13_app', 'j13_app', 'j13_cloud')");
        DB.execute(DBRoute.meta, "merge into T_META_ENTITYDESIGN (FID, FNUMBER, FBIZAPPID) key (FID)"
                + " values ('j13b_form', 'demo_j13b', 'j13_app')");
        DB.execute(DBRoute.meta, "merge into T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) key (FPKID)"
                + " values ('j13b_form_zh', 'j13b_form', 'zh_CN', 'J13')");
        // Two template rows for the same form demo_j13b; the tree must still show that form once.
        DB.execute(DBRoute.basedata, "merge into t_bas_printtplinfo (fid, fprinttplid, fbillformid) key (fid)"
                + " values (13102, 'j13b_t1', 'demo_j13b'), (13103, 'j13b_t2', 'demo_j13b')");
        FormShowParameter param = new FormShowParameter();
        param.setFormId("bos_printnewscheme");
        FormView view = new FormView(param, new FormDataModel(EntityMetadataCache.getDataEntityType("bos_printnewscheme")));
        PrintNewSchemeFormPlugin plugin = new PrintNewSchemeFormPlugin();
        view.addPlugin(plugin);
        // The tree model is read right after createNewData, without any click.
        view.createNewData();

        TreeNode app = plugin.getTreeModel().getRoot().getTreeNode("j13_app", Integer.MAX_VALUE);
        // The form's node id is menu_ followed by the entity design id, j13b_form, not the form
        // number, and exactly one such child may exist.
        assertEquals(1, app.getChildren().stream().filter(n -> "menu_j13b_form".equals(n.getId())).count());
    }

    @Test
    void focusingAFormLoadsItsConditionsAndSavingStoresTheEditedRows() {
        DB.execute(DBRoute.meta, "merge into T_META_ENTITYDESIGN (FID, FNUMBER) key (FID) values ('j13_form', 'demo_j13')");
        // Template j13_t1 is seeded both as print metadata and as an enabled template info row for
        // demo_j13; the test expects it as the combo's first item.
        DB.execute(DBRoute.basedata, "merge into t_svc_printmeta (fid, fnumber, fbillformid, ftype) key (fid)"
                + " values ('j13_t1', 'j13_t1', 'demo_j13', 'B')");
        DB.execute(DBRoute.basedata, "merge into t_bas_printtplinfo (fid, fprinttplid, fbillformid, fnumber, ftype, fenable)"
                + " key (fid) values (13101, 'j13_t1', 'demo_j13', 'j13_t1', 'B', '1')");
        // The stored condition is a JSON array with one item pointing at template j13_t1, saved
        // under bill id j13_form and bill number demo_j13.
        PrintConditionDao.savePrintCondition("j13_form", "demo_j13", "[{\"enable\":true,\"filtertype\":1,\"filtername\":\"已审核\","
                + "\"filtercondition\":\"{}\",\"filtertemplateid\":\"j13_t1\"}]");
        FormShowParameter param = new FormShowParameter();
        param.setFormId("bos_printnewscheme");
        FormView view = new FormView(param, new FormDataModel(EntityMetadataCache.getDataEntityType("bos_printnewscheme")));
        // The tree, toolbar and template combo controls are added before the plugin, and the test
        // later looks each of them up by key.
        view.addControl(new TreeView("treeview"));
        view.addControl(new Toolbar("toolbarap"));
        view.addControl(new ComboEdit("filtertemplateid"));
        view.addPlugin(new PrintNewSchemeFormPlugin());
        view.createNewData();

        ((TreeView) view.getControl("treeview")).treeNodeClick("app", "menu_j13_form");

        // One stored item gives one entry row, and the combo's first item is the focused form's
        // template.
        assertEquals(1, view.getModel().getEntryRowCount("entryentity"));
        assertEquals("已审核", view.getModel().getValue("filtername", 0));
        assertEquals("j13_t1", ((ComboEdit) view.getControl("filtertemplateid")).getComboItems().get(0).getValue());

        // The new row gets index 1. updateValue is used so the changes go through the view;
        // filtertype is given as the string "2" and read back as the int 2.
        view.getModel().batchCreateNewEntryRow("entryentity", 1);
        view.updateValue("enable", Boolean.TRUE, 1);
        view.updateValue("filtertype", "2", 1);
        view.updateValue("filtertemplateid", "j13_t1", 1);
        ((Toolbar) view.getControl("toolbarap")).itemClick("save", "donothing_save");

        // The saved JSON is read by bill number and parsed into ComplexSettingItem objects, which
        // come back in entry row order.
        String stored = (String) PrintConditionDao.getPrintConditionByBillNumber("demo_j13").get("condition");
        List<ComplexSettingItem> items = SerializationUtils.fromJsonStringToList(stored, ComplexSettingItem.class);
        assertEquals(2, items.size());
        assertEquals("已审核", items.get(0).getFiltername());
        assertEquals(2, items.get(1).getFiltertype());
        assertEquals("j13_t1", items.get(1).getFiltertemplateid());
    }
}
