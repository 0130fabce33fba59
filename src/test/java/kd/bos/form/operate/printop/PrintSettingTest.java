/*
 * Checks that the printsetting operation on a desktop bill view opens the bos_printsetting form as
 * a modal. The bill's form id and the view type are passed as custom parameters. The entity type
 * is built bare, so no metadata cache or stored data is involved.
 */
package kd.bos.form.operate.printop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormDataModel;

public class PrintSettingTest {

    @Test
    public void printSettingOnBillViewOpensSettingsOfTheBillForm() {
        BillShowParameter param = new BillShowParameter();
        param.setFormId("demo_bill");
        BillView view = new BillView(param, new FormDataModel(new MainEntityType("demo_bill")));

        OperationResult result = view.invokeOperation("printsetting");

        assertTrue(result.isSuccess());
        assertEquals(1, view.shownForms.size());
        FormShowParameter shown = view.shownForms.get(0);
        assertEquals("bos_printsetting", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        // formid carries the form of the view the operation ran on, demo_bill here, and formtype
        // names the view interface.
        assertEquals("demo_bill", shown.getCustomParam("formid"));
        assertEquals("IFormView", shown.getCustomParam("formtype"));
    }
}
