/*
 * Follows the creation of a library template from the list. A ListView with
 * PrintTplLibraryListPlugin selects group 31 in the tree and clicks New. The dialog parameter it
 * shows is used to build a FormView with NewPrinttplLibraryPlugin, and OK, after number and name
 * are filled in, stores the template. The stored row is then read with QueryServiceHelper, and the
 * dialog's first shown form must be the designer for that row.
 */
package kd.bos.print.business.designer.plugin.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class NewPrinttplLibraryPluginTest {

    /** The library list's New opens the new-template dialog for the chosen group; its OK stores the template and opens the designer. */
    @Test
    void newLibraryTemplateIsStoredAndOpenedInTheDesigner() {
        ListShowParameter listParam = new ListShowParameter();
        listParam.setFormId("bos_printtpl_lbr");
        listParam.setBillFormId("bos_printtpl_lbr");
        ListView list = new ListView(listParam, new FormDataModel(EntityMetadataCache.getDataEntityType("bos_printtpl_lbr")));
        list.addControl(new Toolbar("toolbarap"));
        list.addControl(new TreeView("treeview"));
        list.addPlugin(new PrintTplLibraryListPlugin());
        ((TreeView) list.getControl("treeview")).treeNodeClick("root", "31");
        ((Toolbar) list.getControl("toolbarap")).itemClick("tblnew", null);

        // New must show exactly one form, and its parameter is used to build the dialog.
        assertEquals(1, list.shownForms.size());
        FormShowParameter dialogParam = list.shownForms.get(0);
        assertEquals("bos_new_printtpl_lbr", dialogParam.getFormId());

        FormView dialog = new FormView(dialogParam, new FormDataModel(EntityMetadataCache.getDataEntityType("bos_new_printtpl_lbr")));
        dialog.addControl(new Button("btnok"));
        dialog.addPlugin(new NewPrinttplLibraryPlugin());
        dialog.createNewData();
        dialog.getModel().setValue("number", "demo_lbr_new");
        dialog.getModel().setValue("name", new LocaleString("新库模板"));
        dialog.click("btnok");

        DynamicObject row = QueryServiceHelper.queryOne("bos_printtpl_lbr", "id,number,name,groupid,status",
                new QFilter[]{new QFilter("number", "=", "demo_lbr_new")});
        // The dialog's messages serve as the failure text, so a refused save shows its reason.
        assertNotNull(row, String.valueOf(dialog.notifications));
        assertEquals(31L, row.getLong("groupid"));
        assertEquals("A", row.getString("status"));
        assertEquals("ide_printdesigner", dialog.shownForms.get(0).getFormId());
        // The designer receives the new row's id as its id custom parameter; both sides are
        // compared as strings.
        assertEquals(row.getString("id"), dialog.shownForms.get(0).getCustomParam("id"));
        assertNotNull(dialog.returnedData);
    }
}
