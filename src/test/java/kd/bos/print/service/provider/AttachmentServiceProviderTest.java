/*
 * Checks that a print file saved through the attachment provider, then recorded with
 * savePrtResult, comes back from PrtTaskResultServiceHelper under the same task id with its name
 * and stored path. The test points the file store at a JUnit temp folder through the
 * kd.filestore.root property. The cleanup resets the shared ExecuteContext and clears that
 * property so later tests start fresh.
 */
package kd.bos.print.service.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;

class AttachmentServiceProviderTest {

    @AfterEach
    void clear() {
        ExecuteContext.set(null);
        System.clearProperty("kd.filestore.root");
    }

    @Test
    void savedPrintResultIsFoundByTaskId(@TempDir Path store) {
        System.setProperty("kd.filestore.root", store.toString());
        // The task id is put on the current ExecuteContext as well as on the PrtAttach built
        // below.
        ExecuteContext.get().setTaskId("task-1");
        AttachmentServiceProvider service = AttachmentServiceProvider.getProvider();
        byte[] pdf = "%PDF-1.4 result".getBytes(StandardCharsets.UTF_8);

        PrtAttach attach = new PrtAttach();
        attach.setTaskId("task-1");
        PrtAttach.AttachDetail detail = new PrtAttach.AttachDetail();
        detail.setFileName("order.pdf");
        // The path handed back here is what the stored result must report, so it is kept for the
        // last assertion.
        String path = service.savePrtFile("order.pdf", pdf);
        detail.setFilePath(path);
        attach.addAttachDetail(detail);
        service.savePrtResult(attach);

        PrtTaskResult result = PrtTaskResultServiceHelper.getPrtResult("task-1");
        assertEquals(1, result.getAttach().size());
        PrtTaskResult.Attach file = result.getAttach().get(0);
        assertEquals("order.pdf", file.getFileName());
        assertEquals(path, file.getFilePath());
    }
}
