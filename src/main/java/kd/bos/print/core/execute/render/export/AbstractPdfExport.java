/*
 * Renders each painted paper as one PDF page through the com.lowagie PDF API. begin opens a
 * Document whose writer streams into the output stream made by the base class, adds a watermark
 * page event when the paper carries one, and keeps the writer's direct content layer. export sizes
 * the next page from the paper, paints into a template through a Graphics2D, and places the
 * template on that page. Finishing and saving the document is left to endOne in subclasses.
 */
package kd.bos.print.core.execute.render.export;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Dimension;
import java.awt.Graphics2D;

import kd.bos.print.core.ctrl.common.KDToolkit;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.print.io.WatermarkPageEvent;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.execute.render.painter.APaperPainter;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.model.widget.PWPageEnum;

public abstract class AbstractPdfExport<P extends APaperPainter> extends AbstractPrtExport<P> {
    /**
     * Shared with subclasses; export treats null as "no document yet" and calls begin lazily.
     */
    protected Document document;
    private PdfContentByte pdfContentByte;

    @Override
    public void begin(P paper) {
        super.begin(paper);
        try {
            document = new Document();
            //获取写入器
            PdfWriter pdfWriter = PdfWriter.getInstance(document, os);
            //生成pdf时增加水印
            PaintPaperInfo printInfo = paper.getPaperInfo();
            // Registered before document.open, so the watermark event is already attached when the
            // first page starts.
            if (printInfo.getWaterMark() != null) {
                WatermarkPageEvent watermarkEvent = new WatermarkPageEvent();
                watermarkEvent.setWaterMark(printInfo.getWaterMark());
                pdfWriter.setPageEvent(watermarkEvent);
            }
            //Open document
            document.open();
            pdfContentByte = pdfWriter.getDirectContent();
        } catch (DocumentException e) {
            // Checked PDF errors are rethrown unchecked so begin keeps the base class signature.
            throw new RuntimeException("PDF Document error:" + e.getMessage(), e);
        }

    }

    @Override
    public void export(P painter) {
        if (document == null) {
            begin(painter);
        }
        PaintPaperInfo printInfo = painter.getPaperInfo();
        R1PrintInfo r1PrintInfo = printInfo.getR1PrintInfo();
        Dimension paperDim = r1PrintInfo.getPaperSize();
        //width、height均为点像素。
        float widthPt = (float) StyleUtil.lomToPt(paperDim.width);
        float heightPt = (float) StyleUtil.lomToPt(paperDim.height);

        Rectangle rc = new Rectangle(widthPt, heightPt);
        // The page size must be set before newPage, because the new page takes the size current at
        // that moment; this lets papers of different sizes share one document.
        document.setPageSize(rc);
        document.newPage();
        PdfTemplate pdftemplate = pdfContentByte.createTemplate(widthPt, heightPt);
        Graphics2D graphics2d = pdftemplate.createGraphics(widthPt, heightPt, DEFAULT_FONTMAPPER);
        // Painting works in device pixels at the current DPI; scaling by 72/dpi maps them to PDF
        // points, e.g. at 96 dpi the factor is 0.75, so 96 pixels become one inch.
        graphics2d.scale((72.0 / KDToolkit.getCurrentDpi()), (72.0 / KDToolkit.getCurrentDpi()));
        // Handed to the paint context before paint runs, so the painter can reach this page's
        // template while drawing.
        painter.getPaintContext().setPdftemplate(pdftemplate);

        painter.paint(graphics2d);

        // Disposing finishes the Graphics2D drawing into the template before the template is
        // placed at the page origin.
        graphics2d.dispose();
        pdfContentByte.addTemplate(pdftemplate, 0, 0);
        curExpPageSize++;
        // The shared empty-page instance is compared by identity; such pages also raise the shared
        // disable-page counter.
        if (painter.getPaintObj() == PWPageEnum.INSTANCE.getEmptyPage()) {
            share.getDisablePageSize().incrementAndGet();
        }
    }

    @Override
    protected String getFileNameSuffix() {
        return "pdf";
    }
}
