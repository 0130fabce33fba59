/*
 * Exports painted papers to an xlsx workbook, with all pages of one file going into the same
 * streaming workbook. begin creates the workbook, an OutputHelper over it and an
 * R1PrintV2XExporter; export passes the fixed margins to each painter and lets it write through
 * the exporter and helper. endOne records the page total, completes the output, writes and saves
 * the workbook as an attachment, then disposes it and clears the helper's style map.
 */
package kd.bos.print.core.execute.render.export;

import java.rmi.server.ExportException;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.print.xls.R1PrintV2XExporter;
import kd.bos.print.core.ctrl.print.xls.output.OutputHelper;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.render.Release;
import kd.bos.print.core.execute.render.painter.pwpainer.xls.XlsPaperPainter;
import kd.bos.print.core.service.PrtAttach;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class XlsPrtExport extends AbstractPrtExport<XlsPaperPainter>  implements Release{

    private Workbook workbook;
    private OutputHelper outputHelper;
    private R1PrintV2XExporter exporter = null;
    /**左右边距。*/
    private int horIndetion=10;
    /**上下边距。*/
    private int verIndetion=5;

    @Override
    public void begin(XlsPaperPainter paper) {
        super.begin(paper);
        // SXSSF keeps a window of 5000 rows in memory and flushes older rows to temporary files;
        // Zip64 is used only if the written file needs it, so very large sheets can still be
        // saved.
        workbook = new SXSSFWorkbook(5000);
        ((SXSSFWorkbook) workbook).setZip64Mode(Zip64Mode.AsNeeded);
        outputHelper = new OutputHelper(workbook);
        try {
            exporter = new R1PrintV2XExporter();
        } catch (ExportException e) {
            throw new PrintException(ResManager.loadKDString("初始化文件丢失", "XlsExport_3", "bos-print-core", new Object[0]), e);
        }
    }

    @Override
    public void export(XlsPaperPainter painter) {
        // A null workbook means no file is open, either before the first page or after endOne.
        if(workbook == null){
            begin(painter);
        }
        // Every painter gets the same margins, 10 horizontal and 5 vertical, that endOutput later
        // receives.
        painter.setHorIndetion(horIndetion);
        painter.setVerIndetion(verIndetion);
        painter.paint(exporter, outputHelper);
        curExpPageSize++;
    }

    @Override
    public void endOne() throws Exception {
        if (workbook == null) {
            return;
        }

        // The page total must be in place before endOutput completes the workbook content.
        outputHelper.getXlsContext().setPageTotal(curExpPageSize);
        outputHelper.endOutput(horIndetion, verIndetion);

        workbook.write(os);
        os.flush();
        os.close();

        String fileName = getFileName();

        PrtAttach.AttachDetail attachDetail = new PrtAttach.AttachDetail();
        attachDetail.setFileName(fileName);
        attachDetail.setSource("B");
        attachDetail.setSeq(curFileIndex);
        String filePath = savePrtFile(attachDetail.getFileName(), os);
        attachDetail.setFilePath(filePath);
        attachList.add(attachDetail);
        os.close();

        // Disposal removes the temporary files SXSSF wrote; it must run before workbook is nulled,
        // because release only acts on the current workbook.
        this.release();
        workbook = null;
        outputHelper.clearStyleMap();

        log.info(ResManager.loadKDString("导出结束时间：", "XlsExport_2", "bos-print-core", new Object[0]) + System.currentTimeMillis() + "ms");
    }

    @Override
    protected String getFileNameSuffix() {
        return "xlsx";
    }

    /**
     * Disposal errors are logged and not rethrown, so a cleanup failure does not fail the export.
     */
    @Override
    public void release() {
        if (workbook instanceof SXSSFWorkbook) {
            try {
                ((SXSSFWorkbook) workbook).dispose();
            } catch (Exception e) {
                log.error(e);
            }
        }
    }
}
