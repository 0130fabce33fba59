/*
 * Invokes scriptprint on bill 90001, opened through the fixture, and inspects the request
 * PrintServiceHelper recorded for it. That request is an Object array whose slots hold the call
 * name, form id, bill id and template. The test also expects a success notification and a print
 * count of 1 on the bill row.
 */
package kd.bos.form.operate.printop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.PrintServiceHelper;

/** Script print of a bill creates the platform's script print job with the form's template and counts the print. */
class ScriptPrintJobTest {

    @AfterEach
    void cleanUp() {
        PrintOpFixture.cleanUp(90201L, "j9_tpl", 90001L);
    }

    @Test
    void scriptPrintCreatesTheJobAndCountsThePrint() {
        PrintOpFixture.bill(90001L, "C");
        PrintOpFixture.template(90201L, "j9_tpl", true);
        BillView view = PrintOpFixture.openBill(90001L);
        List<Object[]> requests = PrintServiceHelper.getRecordedRequests();
        // The recorded list is kept and its size noted, so only the request added by this
        // operation is checked. The same list is read again after the call.
        int before = requests.size();

        assertTrue(view.invokeOperation("scriptprint").isSuccess(), String.valueOf(view.notifications));

        assertEquals(before + 1, requests.size());
        Object[] request = requests.get(before);
        assertEquals("createScriptPrintJob", request[0]);
        assertEquals(PrintOpFixture.BILL, request[1]);
        assertEquals(90001L, request[2]);
        assertEquals("j9_tpl", String.valueOf(request[3]));
        assertEquals("success: 创建打印任务成功。", view.notifications.get(0));
        assertEquals(1, PrintOpFixture.intOf("select fprintcount from t_demo_salesorder where fid = ?", 90001L));
    }
}
