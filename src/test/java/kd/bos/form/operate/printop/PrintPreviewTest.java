/*
 * Checks that print preview on a bill view with no data loaded fails before any form opens and
 * leaves one tip notification. The view is built directly from a show parameter and a data model
 * whose entity type has only an id property.
 */
package kd.bos.form.operate.printop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormDataModel;

public class PrintPreviewTest {

    @Test
    public void previewOfAnUnsavedBillStopsBeforeInvokeWithATip() {
        MainEntityType type = new MainEntityType("demo_bill");
        type.registerProperty(new DynamicSimpleProperty("id", "fid", Types.BIGINT, true));
        BillShowParameter param = new BillShowParameter();
        param.setFormId("demo_bill");
        BillView view = new BillView(param, new FormDataModel(type));

        OperationResult result = view.invokeOperation("printpreview");

        assertFalse(result.isSuccess());
        // An empty shownForms list shows the operation stopped before opening a preview form.
        assertTrue(view.shownForms.isEmpty());
        assertEquals(1, view.notifications.size());
        // The tip text is the only notification, so the failure is reported as a tip rather than
        // as an error.
        assertEquals("tip: 没有数据需要打印.", view.notifications.get(0));
    }
}
