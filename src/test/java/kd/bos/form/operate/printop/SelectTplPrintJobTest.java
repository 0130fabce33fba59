/*
 * Opens the template chooser from a bill's selecttplprint operation, rebuilds the chooser with
 * PrintSelectTemplatePlugin, picks j6_tpl and confirms. The chooser's show parameter passes the
 * bill form id and the bill ids. Confirming opens a preview on the bill view and raises the bill's
 * print count.
 */
package kd.bos.form.operate.printop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.print.PrintSelectTemplatePlugin;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;

/** The user picks a template in the template chooser; the bill is previewed with it and its print counted. */
class SelectTplPrintJobTest {

    @AfterEach
    void cleanUp() {
        PrintOpFixture.cleanUp(60201L, "j6_tpl", 60001L);
    }

    @Test
    void theChosenTemplatePrintsTheBillForPreview() {
        PrintOpFixture.bill(60001L, "C");
        PrintOpFixture.template(60201L, "j6_tpl", false);
        BillView bill = PrintOpFixture.openBill(60001L);

        assertTrue(bill.invokeOperation("selecttplprint").isSuccess());
        FormShowParameter param = bill.shownForms.get(0);
        assertEquals("bos_selecttemplate", param.getFormId());
        assertEquals(PrintOpFixture.BILL, param.getCustomParam("formid"));
        // The single opened bill is passed as a one-item list of its id.
        assertEquals(Collections.singletonList(60001L), param.getCustomParam("pkids"));
        FormView chooser = new FormView(param, new FormDataModel(EntityMetadataCache.getDataEntityType("bos_selecttemplate")));
        ComboEdit templates = new ComboEdit("selecttemplate");
        chooser.addControl(templates);
        chooser.addControl(new Label("labelap"));
        chooser.addControl(new Button("btnconfilm"));
        chooser.addControl(new Button("btncancel"));
        chooser.addPlugin(new PrintSelectTemplatePlugin());
        chooser.createNewData();
        // The combo is checked only after createNewData, by which point it must offer the seeded
        // template.
        assertTrue(templates.getComboItems().stream().map(ComboItem::getValue).anyMatch("j6_tpl"::equals));
        chooser.updateValue("selecttemplate", "j6_tpl", -1);

        chooser.click("btnconfilm");

        assertTrue(chooser.closed);
        // The preview opens on the bill view that started the operation, not on the chooser.
        assertEquals(2, bill.shownForms.size(), String.valueOf(bill.notifications));
        FormShowParameter preview = bill.shownForms.get(1);
        assertEquals("bos_printpreview", preview.getFormId());
        assertTrue(((String) preview.getCustomParam("src")).contains("/api/print/download.do?taskId="));
        // The bill row's print count is raised once, from 0 to 1.
        assertEquals(1, PrintOpFixture.intOf("select fprintcount from t_demo_salesorder where fid = ?", 60001L));
    }
}
