/*
 * Invokes printv2 on a list over two seeded bills and checks the single opened URL against the
 * stored print result. A regex parses the task id and attach id from the URL, and
 * PrtTaskResultServiceHelper looks the task up. Its first attachment must carry that attach id and
 * a .pdf file name.
 */
package kd.bos.form.operate.printop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.list.ListView;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;

/** Printing the selected bills through the print service's PDF URL opens that URL. */
class PrintV2JobTest {

    @AfterEach
    void cleanUp() {
        PrintOpFixture.cleanUp(50201L, "j5_tpl", 50001L, 50002L);
    }

    @Test
    void theUrlOfThePrintedPdfIsOpened() {
        PrintOpFixture.bill(50001L, "C");
        PrintOpFixture.bill(50002L, "C");
        PrintOpFixture.template(50201L, "j5_tpl", true);
        ListView list = PrintOpFixture.openList(50001L, 50002L);

        assertTrue(list.invokeOperation("printv2").isSuccess(), String.valueOf(list.notifications));

        assertEquals(1, list.openedUrls.size());
        // Group 1 stops at the first ampersand, and group 2 takes the rest up to the end of the
        // URL. For example, taskId=abc&attachId=x1 gives abc and x1.
        Matcher url = Pattern.compile("/api/print/download\\.do\\?taskId=([^&]+)&attachId=(.+)$").matcher(list.openedUrls.get(0));
        assertTrue(url.find(), list.openedUrls.get(0));
        PrtTaskResult.Attach attach = PrtTaskResultServiceHelper.getPrtResult(url.group(1)).getAttach().get(0);
        assertEquals(url.group(2), attach.getAttachId());
        assertTrue(attach.getFileName().endsWith(".pdf"), attach.getFileName());
    }
}
