/*
 * Renders every paper of a printer into in-memory PDF documents, saves each one as an attachment,
 * and starts a new file when a page limit is reached. export drives the loop: begin opens a
 * document and registers an attachment entry, and exportPaper draws one paper onto its own page.
 * endOne closes the current document and stores its bytes; end finishes the last file, stores the
 * attachment record and notifies the plugin. The fields os, document, pdfContentByte, pdfIndex and
 * attach carry state across these calls, so begin must come before exportPaper, and each begin
 * must be matched by one endOne.
 */
package kd.bos.print.core.ctrl.print.io;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.common.KDToolkit;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.print.config.PrintJobConfig;
import kd.bos.print.core.ctrl.print.control.ControlPrint;
import kd.bos.print.core.ctrl.swing.KDFont;
import kd.bos.print.core.model.ui.component.PainterInfo;
import kd.bos.print.core.model.ui.component.Paper;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.EndExportEvent;
import kd.bos.print.core.plugin.event.ExpFileEvent;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.core.utils.PrintConst;

public class PdfExport extends AbstractExport {

    private ByteArrayOutputStream os;

    private Document document;

    private PdfContentByte pdfContentByte;

    /**
     * One-based number of the PDF file being written; it names the file and selects its attachment
     * entry.
     */
    private int pdfIndex = 1;

    /**
     * Number of pages already placed in the current file, plus one.
     */
    private int curPdfPageSize = 1;// 从1开始

    private PrtAttach attach;

    /**
     * Created per instance and passed to each page's Graphics2D to map AWT fonts to PDF fonts.
     */
    public FontMapper DEFAULT_FONTMAPPER = PrintFontMapper.createInstance();
    private static final Log log = LogFactory.getLog(PdfExport.class);

    private KDPrinter printer;

    /**
     * The attachment record takes its task, org, app, user and form IDs from the current execution
     * context.
     */
    public PdfExport() {
        attach = new PrtAttach();
        attach.setTaskId(ExecuteContext.get().getTaskId());
        attach.setOrgId(ExecuteService.getUserService().getOrgId());
        attach.setAppId(ExecuteContext.get().getAppId());
        attach.setUserId(ExecuteService.getUserId());
        attach.setFormId(ExecuteContext.get().getFormId());
    }

    @Deprecated
    public PdfExport(OutputStream os) {
        this();
    }

    @Override
    public void export(String fileName, KDPrinter printer) {
        try {
            begin(fileName, printer);
            ControlPrint cPrint = printer.getControlPrint();
            int index = 0;
            while (true) {
                Paper paper = cPrint.getPaper(index);
                if (paper == null) {
                    break;
                }
                // The split is checked before the paper is drawn: with a limit of 2, papers 0 and
                // 1 fill the first file, and paper 2 triggers endOne and a new begin, so each file
                // holds at most the limit.
                if (curPdfPageSize > PrintConst.onePdfMaxPage()) {
                    // 一个pdf文件导出最大页数
                    endOne();
                    curPdfPageSize = 1;
                    begin(fileName, printer);
                }
                exportPaper(paper, fileName, index);
                index++;
                curPdfPageSize++;
                log.info("PDF输出--已输出第 " + index + " 页");
            }
            // At this point index equals the total number of papers exported across all files.
            end(index);
        } finally {
            // 清理此次打印产生的临时文件
            clearTempFile(printer);
        }
    }

    @Override
    public void begin(String tplName, KDPrinter printer) {
        os = new ByteArrayOutputStream();
        // 附件明细
        PrtAttach.AttachDetail attachDetail = new PrtAttach.AttachDetail();
        String fileName;
        // The first file is named tplName.pdf, and later ones get a suffix, e.g. pdfIndex 3 gives
        // tplName-2.pdf; a plugin may rename the file, and .pdf is appended when the new name
        // lacks it in any letter case.
        if (pdfIndex == 1) {
            fileName = tplName + ".pdf";
        } else {
            fileName = tplName + "-" + (pdfIndex - 1) + ".pdf";
        }
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            ExpFileEvent evt = new ExpFileEvent(fileName,pdfIndex);
            pluginProxy.fireBeforeExpFile(evt);
            fileName = evt.getFileName();
            if(!fileName.toLowerCase(Locale.ENGLISH).endsWith(".pdf")){
                fileName = fileName +".pdf";
            }
        }
        attachDetail.setFileName(fileName);
        attachDetail.setSource("B");

        // Details are added in the same order as files are begun, which endOne relies on when it
        // fetches entry pdfIndex - 1.
        attach.addAttachDetail(attachDetail);

        this.printer = printer;
        ControlPrint cPrint = printer.getControlPrint();
        // Every split file takes its initial page size and margins from the first paper;
        // exportPaper then resizes each page to its own paper.
        Paper paper = cPrint.getPaper(0);// 把配置信息从第一页上获得
        float width = paper.getWidth();
        float height = paper.getHeight();
        Rectangle rc = new Rectangle((float) StyleUtil.pixelToPt((long) width), (float) StyleUtil.pixelToPt((long) height));

        PrintJobConfig attributeManager = (PrintJobConfig) paper.getPainterInfo().getAttributeManager();

        float topM = attributeManager.getBodyTopMargin(1000);
        float bottomM = attributeManager.getBodyBottomMargin(1000);
        float leftM = attributeManager.getLeftMargin(1000);
        float rightM = attributeManager.getRightMargin(1000);

        // The margin values are multiplied by ten before lomToPt converts them to points.
        float topPt = (float) StyleUtil.lomToPt((topM * 10));
        float bottomPt = (float) StyleUtil.lomToPt((bottomM * 10));
        float leftPt = (float) StyleUtil.lomToPt((leftM * 10));
        float rightPt = (float) StyleUtil.lomToPt((rightM * 10));

        try {
            document = new Document(rc, leftPt, rightPt, topPt, bottomPt);
            PdfWriter pdfWriter = PdfWriter.getInstance(document, os);
            // The watermark event is registered before document.open so it applies from the first
            // page.
            if (printer.getWaterMark() != null) {
                WatermarkPageEvent watermarkEvent = new WatermarkPageEvent();
                watermarkEvent.setWaterMark(printer.getWaterMark());
                pdfWriter.setPageEvent(watermarkEvent);
            }
            document.addTitle(fileName);
            document.open();
            pdfContentByte = pdfWriter.getDirectContent();
        } catch (DocumentException e) {
            throw new RuntimeException("PDF Document error:" + e.getMessage(), e);
        }

    }

    @Override
    protected void exportPaper(Paper paper, String fileNamePre, int index) {
        float widthPt = (float) (StyleUtil.pixelToPt((long) paper.getWidth()));
        float heightPt = (float) (StyleUtil.pixelToPt((long) paper.getHeight()));
        Rectangle rc = new Rectangle(widthPt, heightPt);
        document.setPageSize(rc);
        document.newPage();

        PdfTemplate pdftemplate = pdfContentByte.createTemplate(widthPt, heightPt);

        Graphics2D graphics2d = pdftemplate.createGraphics(widthPt, heightPt, DEFAULT_FONTMAPPER);
        // 按当前DPI缩放到每英寸72点
        graphics2d.scale(72d / KDToolkit.getCurrentDpi(), 72d / KDToolkit.getCurrentDpi());
        // At 96 DPI the scale factor above is 0.75, so a 960-pixel width is drawn as 720 points.
        PainterInfo painterInfo = paper.getPainterInfo();
        paper.painting(graphics2d, painterInfo);
        // Disposing finishes the drawing into the template before it is added to the page.
        graphics2d.dispose();

        pdftemplate.setWidth(widthPt);
        pdftemplate.setHeight(heightPt);

        pdfContentByte.addTemplate(pdftemplate, 0, 0);
    }

    /**
     * Closes the current document and stores its bytes through the attachment service. It records
     * the returned path on this file's entry and advances pdfIndex, so the next begin uses a
     * suffixed name. An IOException is logged, not thrown.
     */
    private void endOne() {
        try {
            document.close();
            os.flush();
            PrtAttach.AttachDetail attachDetail = (PrtAttach.AttachDetail) attach.getAttachDetail().get(pdfIndex - 1);
            attachDetail.setFilePath(ExecuteService.getAttachService().savePrtFile(attachDetail.getFileName(), os.toByteArray()));
            pdfIndex++;
            os.close();
        } catch (IOException e) {
            log.error(e);
        }
    }

    /**
     * Finishes the last file and saves the attachment record; when a plugin proxy exists, it then
     * fires the end event with the attachment and the total page count.
     */
    private void end(int pageTotal) {
        end();
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            EndExportEvent evt = new EndExportEvent();
            evt.setPrtAttach(attach);
            evt.setPageTotal(pageTotal);
            pluginProxy.fireEndOutput(evt);
        }
    }

    @Override
    public void end() {
        endOne();
        ExecuteService.getAttachService().savePrtResult(attach);
    }

    /**
     * Loads the default font from the JAR at plain 12 point and passes it through this instance's
     * font mapper.
     */
    public void loadFont() {
        Font defaultfont = KDFont.loadFontFromJAR(ExecuteService.getDefaultFont().getFontName(), Font.PLAIN, 12);
        DEFAULT_FONTMAPPER.awtToPdf(defaultfont);
    }

}
