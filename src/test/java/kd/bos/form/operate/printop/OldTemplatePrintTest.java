/*
 * Stores an enabled default template of type "A" with no print-module metadata and exports the
 * bill to Excel. It checks that exactly one request reaches the recorded print-service calls. That
 * request is execPrint with the file type "xls", one job for the template and the bill, and the
 * option isBizOp set to true. No download happens on the view itself.
 */
package kd.bos.form.operate.printop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mvc.bill.BillView;
import kd.bos.print.PrintJob;
import kd.bos.servicehelper.PrintServiceHelper;

/** A bill whose template is an old (form-metadata) template is exported by the platform's legacy print engine. */
class OldTemplatePrintTest {

    @AfterEach
    void cleanUp() {
        PrintOpFixture.cleanUp(170201L, "old_tpl", 170001L);
    }

    @Test
    @SuppressWarnings("unchecked")
    void jobsOfAnOldTemplateGoToTheLegacyEngine() {
        PrintOpFixture.bill(170001L, "C");
        // Type "A" rather than "B" marks the template as old, and no t_svc_printmeta row is
        // written for it.
        DB.execute(DBRoute.basedata, "merge into t_bas_printtplinfo (fid, fprinttplid, fbillformid, fnumber, ftype, fenable,"
                + " fisdefault) key (fid) values (?, ?, ?, ?, ?, ?, ?)",
                new Object[] {170201L, "old_tpl", PrintOpFixture.BILL, "old_tpl", "A", "1", "1"});
        BillView view = PrintOpFixture.openBill(170001L);
        // The recorded requests build up across tests, so the size is noted first and the new
        // request is read at that index.
        List<Object[]> requests = PrintServiceHelper.getRecordedRequests();
        int before = requests.size();

        view.invokeOperation("printexportexcel");

        assertEquals(before + 1, requests.size());
        Object[] request = requests.get(before);
        // Index 0 holds the called method's name, 2 the file type, 3 the list of jobs and 4 the
        // option map.
        assertEquals("execPrint", request[0]);
        assertEquals("xls", request[2]);
        List<PrintJob> jobs = (List<PrintJob>) request[3];
        assertEquals("old_tpl", jobs.get(0).getTemplateId());
        assertEquals("[170001]", jobs.get(0).getBillIds().toString());
        assertEquals(Boolean.TRUE, ((Map<String, Object>) request[4]).get("isBizOp"));
        // The file is not downloaded through the view; the print service takes the request.
        assertTrue(view.downloads.isEmpty());
    }
}
