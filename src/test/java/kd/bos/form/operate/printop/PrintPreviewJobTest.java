/*
 * Previews the sample bill with its form's default template in two ways. From the bill, the
 * preview form opens right away on a downloaded PDF. From a list, a progress form runs first and
 * then opens the preview on the list. The task id is taken from the preview's src address to find
 * the stored PDF. The tests also check the bills' print counts, and the print log for the single
 * bill.
 */
package kd.bos.form.operate.printop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;

/** Print preview with the form's default template renders a PDF and opens its preview (a small bill at once, a list's
 *  bills in the progress form's background task). */
class PrintPreviewJobTest {

    @AfterEach
    void cleanUp() {
        // Both bill ids are removed, since the list test stores two bills.
        PrintOpFixture.cleanUp(20201L, "j2_tpl", 20001L, 20002L);
    }

    @Test
    void previewRendersPdfOpensPreviewCountsAndLogs() {
        PrintOpFixture.bill(20001L, "C");
        PrintOpFixture.template(20201L, "j2_tpl", true);
        BillView view = PrintOpFixture.openBill(20001L);

        OperationResult result = view.invokeOperation("printpreview");

        assertTrue(result.isSuccess(), String.valueOf(view.notifications));
        assertEquals(1, view.shownForms.size());
        FormShowParameter preview = view.shownForms.get(0);
        assertEquals("bos_printpreview", preview.getFormId());
        // Captures the task id from the preview's src so the task's stored attachments can be
        // looked up.
        Matcher url = Pattern.compile("/api/print/download\\.do\\?taskId=([^&]+)&attachId=").matcher((String) preview.getCustomParam("src"));
        assertTrue(url.find(), (String) preview.getCustomParam("src"));
        assertTrue(PrtTaskResultServiceHelper.getPrtResult(url.group(1)).getAttach().get(0).getFileName().endsWith(".pdf"));
        // One preview raises the stored print count from 0 to 1.
        assertEquals(1, PrintOpFixture.intOf("select fprintcount from t_demo_salesorder where fid = ?", 20001L));
        assertEquals(1, PrintOpFixture.intOf("select count(*) from t_svc_printlog where fbizobjid = ? and ftemplate = ?"
                + " and foperationtype = ?", "20001", "j2_tpl", "PrintPreview"));
    }

    /** From a list the print runs as a background task of the progress form: one PDF of both bills, previewed on the list. */
    @Test
    void listPreviewPrintsTheSelectedBillsInTheProgressForm() throws Exception {
        PrintOpFixture.bill(20001L, "C");
        PrintOpFixture.bill(20002L, "C");
        PrintOpFixture.template(20201L, "j2_tpl", true);
        // Both bills are selected in the list.
        ListView list = PrintOpFixture.openList(20001L, 20002L);

        assertTrue(list.invokeOperation("printpreview").isSuccess(), String.valueOf(list.notifications));
        // From a list, preview first opens the progress form rather than the previewer.
        assertEquals("bos_printing", list.shownForms.get(0).getFormId());
        // Opening the progress form with its plug-in runs the printing, which then shows the
        // previewer on the list.
        PrintOpFixture.openProgress(list.shownForms.get(0));

        // The list's messages are shown if the previewer did not open.
        assertEquals(2, list.shownForms.size(), String.valueOf(list.messages));
        FormShowParameter preview = list.shownForms.get(1);
        assertEquals("bos_printpreview", preview.getFormId());
        Matcher url = Pattern.compile("/api/print/download\\.do\\?taskId=([^&]+)&attachId=").matcher((String) preview.getCustomParam("src"));
        assertTrue(url.find(), (String) preview.getCustomParam("src"));
        PrtTaskResult.Attach pdf = PrtTaskResultServiceHelper.getPrtResult(url.group(1)).getAttach().get(0);
        // The single PDF has 2 pages, one for each selected bill.
        assertEquals(2, new PdfReader(FileServiceFactory.getAttachmentFileService().getInputStream(pdf.getFilePath())).getNumberOfPages());
        // The second bill's count also becomes 1, so the print counted each selected bill.
        assertEquals(1, PrintOpFixture.intOf("select fprintcount from t_demo_salesorder where fid = ?", 20002L));
    }
}
