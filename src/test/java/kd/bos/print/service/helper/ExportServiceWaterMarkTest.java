/*
 * Prints through BosPrintBusinessServiceImpl with a watermark saved for the sales order form and a
 * template that turns its own watermark off. It then reads the stored result PDF and looks for the
 * watermark's opacity among the page's graphics states. The watermark is saved through the
 * WaterMarkProxy service before the bill and template rows are merged. The result is found by task
 * id through PrtTaskResultServiceHelper.
 */
package kd.bos.print.service.helper;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.watermark.WaterMark;
import kd.bos.mservice.svc.watermark.IWaterMarkProxy;
import kd.bos.mservice.svc.watermark.WaterMarkProxy;
import kd.bos.print.api.PrintParam;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.metedata.MetadataUtil;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.service.BosPrintBusinessServiceImpl;
import kd.bos.print.service.BosPrintServiceImplTest;
import kd.bos.service.ServiceFactory;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;

class ExportServiceWaterMarkTest {

    /** With the licence service answering a temporary licence, an exported PDF carries the form's watermark even when the template does not ask for one. */
    @Test
    void temporaryLicencePutsTheFormsWatermarkOnThePdf() throws Exception {
        WaterMark waterMark = new WaterMark();
        waterMark.setType("1");
        waterMark.setText("TRIAL");
        // A global alpha of 37 is expected to show up as a fill opacity of 0.37 in the PDF.
        waterMark.setGlobalAlpha(37);
        ((WaterMarkProxy) ServiceFactory.getService(IWaterMarkProxy.class)).save("demo_salesorder", waterMark);
        DB.execute(DBRoute.basedata, "merge into t_demo_salesorder (fid, fbillno) key (fid) values (?, ?)",
                new Object[] { 9201L, "SO-9201" });
        DB.execute(DBRoute.basedata, "merge into t_svc_printmeta (fid, fnumber, fbillformid, ftype, fdata) key (fid)"
                + " values (?, ?, ?, ?, ?)", new Object[] { "tpl_9201", "tpl_9201", "demo_salesorder", "B", template() });
        PrintTask task = new PrintTask();
        task.setFormId("demo_salesorder");
        task.setTplId("tpl_9201");
        task.setPkIds(Collections.<Object>singletonList(9201L));
        task.setPrintType("billForm");
        PrintParam param = new PrintParam();
        param.setBillFormId("demo_salesorder");
        param.setPrintLang("zh_CN");
        param.setExpType("pdf");
        param.setTaskList(Collections.singletonList(task));

        // No watermark option is set on the param, so only the form's saved watermark can add one.
        new BosPrintBusinessServiceImpl().doPrint("task_9201", param);

        String path = PrtTaskResultServiceHelper.getPrtResult("task_9201").getAttach().get(0).getFilePath();
        PdfReader reader = new PdfReader(BosPrintServiceImplTest.read(FileServiceFactory.getAttachmentFileService().getInputStream(path)));
        // The page may have no ExtGState dictionary, hence the null check in the loop.
        PdfDictionary states = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.EXTGSTATE);
        boolean watermarkOpacity = false;
        for (Object key : states == null ? Collections.emptySet() : states.getKeys()) {
            // Each entry may be an indirect reference, so getPdfObject resolves it before its ca,
            // the fill opacity, is read.
            PdfNumber alpha = ((PdfDictionary) PdfReader.getPdfObject(states.get((PdfName) key))).getAsNumber(PdfName.ca);
            // A tolerance of 0.001 absorbs the float rounding of 0.37.
            watermarkOpacity |= alpha != null && Math.abs(alpha.floatValue() - 0.37f) < 0.001f;
        }
        assertTrue(watermarkOpacity, "the page is drawn with the watermark's opacity");
    }

    private static String template() {
        PrintMetadata metadata = MetadataUtil.parseMetadata(BosPrintServiceImplTest.template("tpl_9201", false, null));
        // The template's own watermark is off, so any watermark must come from the form's setting.
        metadata.getPaper().setShowWaterMark(false);
        return metadata.toString();
    }
}
