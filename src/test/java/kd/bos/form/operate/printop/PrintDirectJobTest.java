/*
 * Runs direct preview on a bill whose default template belongs to the print module. It checks that
 * one createPdfUrl request carries a job for that template and bill. It also checks that one URL
 * is opened, pointing at the direct-print browser page with the form id, the bill id and its bill
 * type. One print-log row of type PrintDirect is expected.
 */
package kd.bos.form.operate.printop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.bill.BillView;
import kd.bos.print.PrintJob;
import kd.bos.servicehelper.PrintServiceHelper;
import kd.bos.url.UrlService;

/** Direct preview hands the bill's print jobs to the platform's PDF URL and opens it in the direct-print browser. */
class PrintDirectJobTest {

    @AfterEach
    void cleanUp() {
        PrintOpFixture.cleanUp(40201L, "j4_tpl", 40001L);
    }

    @Test
    @SuppressWarnings("unchecked")
    void directPreviewOpensThePdfUrlOfTheJobs() {
        PrintOpFixture.bill(40001L, "C");
        PrintOpFixture.template(40201L, "j4_tpl", true);
        BillView view = PrintOpFixture.openBill(40001L);
        List<Object[]> requests = PrintServiceHelper.getRecordedRequests();
        // Noted so that only the request made by this operation is read.
        int before = requests.size();

        assertTrue(view.invokeOperation("printdirect").isSuccess(), String.valueOf(view.notifications));

        assertEquals(before + 1, requests.size());
        assertEquals("createPdfUrl", requests.get(before)[0]);
        // For createPdfUrl, the jobs sit at index 1 of the recorded request.
        List<PrintJob> jobs = (List<PrintJob>) requests.get(before)[1];
        assertEquals("j4_tpl", jobs.get(0).getTemplateId());
        assertEquals("[40001]", jobs.get(0).getBillIds().toString());
        assertEquals(1, view.openedUrls.size());
        String url = view.openedUrls.get(0);
        assertTrue(url.startsWith(UrlService.getDomainContextUrl() + "/dpcbrowser.do?url="), url);
        // 1001 is the bill type that PrintOpFixture.bill gives when none is passed.
        assertTrue(url.endsWith("&formId=demo_salesorder&pkId=40001&billTypeId=1001"), url);
        assertEquals(1, PrintOpFixture.intOf("select count(*) from t_svc_printlog where fbizobjid = ? and foperationtype = ?",
                "40001", "PrintDirect"));
    }
}
