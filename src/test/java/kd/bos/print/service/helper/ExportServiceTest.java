/*
 * Drives ExportService.exportPdf directly, below the service layer. It builds a PrintJob for two
 * seeded sales orders, sets the export type and temp file storage on the current context, and
 * expects the printed PDF copied to an output stream. The metadata is the shared template from
 * BosPrintServiceImplTest, parsed back from JSON. A fresh context after the test drops the export
 * type and storage set here.
 */
package kd.bos.print.service.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.print.api.FileStorageType;
import kd.bos.print.api.metedata.MetadataUtil;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.execute.PFileStorageType;
import kd.bos.print.service.BosPrintServiceImplTest;
import kd.bos.print.service.dataprovider.PrintDataProvider;

public class ExportServiceTest {

    @AfterEach
    void resetContext() {
        ExecuteContext.set(new ExecuteContext());
    }

    /** The deprecated stream export copies the printed PDF (its result file has source "B") to the stream. */
    @Test
    void exportPdfWritesThePdfToTheStream() throws Exception {
        for (long id : new long[] { 9311L, 9312L }) {
            DB.execute(DBRoute.basedata, "merge into t_demo_salesorder (fid, fbillno) key (fid) values (?, ?)",
                    new Object[] { id, "SO-" + id });
        }
        PrintJob job = new PrintJob();
        job.setFormId("demo_salesorder");
        job.setMetadata(template());
        job.setPkIds(new ArrayList<Object>(Arrays.asList(9311L, 9312L)));
        job.setName("tpl_9311");
        job.setDataProvider(new PrintDataProvider());
        job.setPrintType("billForm");
        // Export type and storage are set on the context, not on the job, before exportPdf runs.
        ExecuteContext.get().setExpType("pdf");
        ExecuteContext.get().setpFileStorageType(
                new PFileStorageType(FileStorageType.TEMP_FILE.getCode(), FileStorageType.TEMP_FILE.getTimeout()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // The export is expected to answer true and to leave a PDF of two pages, one per bill, in
        // the stream.
        assertTrue(new ExportService("task_9311", "zh_CN").exportPdf(Collections.singletonList(job), out));
        assertEquals(2, new PdfReader(out.toByteArray()).getNumberOfPages());
    }

    private static PrintMetadata template() {
        return MetadataUtil.parseMetadata(BosPrintServiceImplTest.template("tpl_9311", false, null));
    }
}
