/*
 * Runs printexportexcel on a list over bills 30001 and 30002 and follows the offered download back
 * to its file. The download URL's task and attach ids lead through PrtTaskResultServiceHelper to
 * the attachment's path. The attachment file service opens that path as an XLSX workbook, whose
 * flattened cell text must name both bills. The print log must also hold one XlsPrint row per bill
 * for the template.
 */
package kd.bos.form.operate.printop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;

/** Export to Excel of two bills selected in the list offers one workbook for download and logs both bills. */
class XlsPrintJobTest {

    @AfterEach
    void cleanUp() {
        PrintOpFixture.cleanUp(30201L, "j3_tpl", 30001L, 30002L);
    }

    @Test
    void exportOffersTheWorkbookOfTheSelectedBills() throws Exception {
        PrintOpFixture.bill(30001L, "C");
        PrintOpFixture.bill(30002L, "C");
        PrintOpFixture.template(30201L, "j3_tpl", true);
        ListView view = PrintOpFixture.openList(30001L, 30002L);

        OperationResult result = view.invokeOperation("printexportexcel");

        assertTrue(result.isSuccess(), String.valueOf(view.notifications));
        assertEquals(1, view.downloads.size());
        // Both groups stop at an ampersand, so any parameters after the attach id are left out of
        // group 2.
        Matcher url = Pattern.compile("taskId=([^&]+)&attachId=([^&]+)").matcher(view.downloads.get(0));
        assertTrue(url.find(), view.downloads.get(0));
        PrtTaskResult.Attach attach = PrtTaskResultServiceHelper.getPrtResult(url.group(1)).getAttach().get(0);
        assertEquals(url.group(2), attach.getAttachId());
        // try-with-resources closes the workbook and then the stream, even if reading a cell
        // fails.
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(attach.getFilePath());
                XSSFWorkbook book = new XSSFWorkbook(in)) {
            String text = cells(book);
            assertTrue(text.contains("SO-30001") && text.contains("SO-30002"), text);
        }
        // The bill ids are bound as strings. A count of 2 means one log row per bill for this
        // template and operation type.
        assertEquals(2, PrintOpFixture.intOf("select count(*) from t_svc_printlog where fbizobjid in (?, ?)"
                + " and ftemplate = ? and foperationtype = ?", "30001", "30002", "j3_tpl", "XlsPrint"));
    }

    /**
     * Joins every cell's text over all sheets and rows, with a '|' after each one. For example,
     * cells A and B give "A|B|". Cells that POI's row iterator skips add nothing.
     */
    private static String cells(XSSFWorkbook book) {
        StringBuilder text = new StringBuilder();
        for (org.apache.poi.ss.usermodel.Sheet sheet : book) {
            for (org.apache.poi.ss.usermodel.Row row : sheet) {
                for (org.apache.poi.ss.usermodel.Cell cell : row) {
                    text.append(cell.toString()).append('|');
                }
            }
        }
        return text.toString();
    }
}
