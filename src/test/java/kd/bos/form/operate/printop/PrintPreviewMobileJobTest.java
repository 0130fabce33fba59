/*
 * Previews a mobile bill whose template comes from the user's setting, which opens the mobile
 * previewer form. The previewer is then opened in-process with its plug-in, and the test checks
 * the attachment it hands to the attachment previewer. That attachment's md5, file name, extension
 * "pdf" and download address must match the stored task result and the form's src parameter.
 */
package kd.bos.form.operate.printop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.plugin.print.PrintPreviewMobilePlugin;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;

/** Print preview on a mobile bill opens the mobile previewer, which hands the PDF to the attachment previewer. */
class PrintPreviewMobileJobTest {

    @AfterEach
    void cleanUp() {
        // Clears the setting this test writes so later tests are not steered by it.
        PrintOpFixture.setting(null);
        PrintOpFixture.cleanUp(110201L, "j11_tpl", 110001L);
    }

    @Test
    void mobilePreviewShowsThePdfInTheAttachmentPreviewer() throws Exception {
        PrintOpFixture.bill(110001L, "C");
        PrintOpFixture.template(110201L, "j11_tpl", false);
        // The template is not the default, so only this setting selects it.
        PrintOpFixture.setting("{\"templateid\":\"j11_tpl\"}");
        MobileBillShowParameter billParam = new MobileBillShowParameter();
        billParam.setFormId(PrintOpFixture.BILL);
        MobileBillView bill = new MobileBillView(billParam, new FormDataModel(EntityMetadataCache.getDataEntityType(PrintOpFixture.BILL)));
        // The stored bill is loaded into the mobile view directly; no pk id is set on the show
        // parameter.
        bill.loadData(BusinessDataServiceHelper.loadSingleFromCache(110001L, PrintOpFixture.BILL));

        assertTrue(bill.invokeOperation("printpreview").isSuccess(), String.valueOf(bill.notifications));
        MobileFormShowParameter param = (MobileFormShowParameter) bill.shownForms.get(0);
        assertEquals("bos_printpreview_mobile", param.getFormId());
        // Opened as the platform would open it, with its plug-in added before createNewData builds
        // the form's data.
        MobileFormView previewer = new MobileFormView(param, new FormDataModel(new MainEntityType("bos_printpreview_mobile")));
        previewer.addPlugin(new PrintPreviewMobilePlugin());
        previewer.createNewData();

        Map<String, Object> file = previewer.previewedAttachments.get(0);
        PrtTaskResult.Attach attach = PrtTaskResultServiceHelper.getPrtResult((String) param.getCustomParam("taskId")).getAttach().get(0);
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(attach.getFilePath())) {
            // The md5 is computed over the stored file's stream, so the previewer must hand over
            // the digest of the rendered PDF itself.
            assertEquals(DigestUtils.md5Hex(in), file.get("md5"));
        }
        assertEquals(attach.getFileName(), file.get("fileName"));
        assertEquals("pdf", file.get("fileExt"));
        // The attachment previewer downloads from the same address the preview form was given as
        // src.
        assertEquals(param.getCustomParam("src"), file.get("downloadUrl"));
    }
}
