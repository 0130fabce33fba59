/*
 * Prints a bill whose template and printer come only from the user's print setting. It checks that
 * one job reaches the recorded note-print jobs with a PDF file name and the setting's printer id.
 * The first notification must be a success, and one print-log row of type Print is expected for
 * the template.
 */
package kd.bos.form.operate.printop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.print.NotePrintService;

/** Printing a bill with the template and printer of the user's print setting hands the PDF to that printer. */
class PrintJobTest {

    @AfterEach
    void cleanUp() {
        PrintOpFixture.setting(null);
        PrintOpFixture.cleanUp(10201L, "j1_tpl", 10001L);
    }

    @Test
    void printHandsTheRenderedFileToThePrinterOfTheSetting() {
        PrintOpFixture.bill(10001L, "C");
        // The template is not the default, so only the setting can select it.
        PrintOpFixture.template(10201L, "j1_tpl", false);
        PrintOpFixture.setting("{\"templateid\":\"j1_tpl\",\"printerid\":\"10301\"}");
        BillView view = PrintOpFixture.openBill(10001L);
        // The recorded jobs build up across tests, so the new job is read at this index.
        int before = NotePrintService.getRecordedJobs().size();

        OperationResult result = view.invokeOperation("print");

        assertTrue(result.isSuccess(), String.valueOf(view.notifications));
        List<Object[]> jobs = NotePrintService.getRecordedJobs();
        assertEquals(before + 1, jobs.size());
        Object[] job = jobs.get(before);
        // Element 2 of the recorded job is the file name and element 4 the printer id.
        assertTrue(((String) job[2]).endsWith(".pdf"), (String) job[2]);
        assertEquals("10301", job[4]);
        assertTrue(view.notifications.get(0).startsWith("success: "), view.notifications.get(0));
        assertEquals(1, PrintOpFixture.intOf("select count(*) from t_svc_printlog where fbizobjid = ? and ftemplate = ?"
                + " and foperationtype = ?", "10001", "j1_tpl", "Print"));
    }
}
