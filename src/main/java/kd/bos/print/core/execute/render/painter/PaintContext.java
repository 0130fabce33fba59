package kd.bos.print.core.execute.render.painter;

import com.lowagie.text.pdf.PdfTemplate;

import kd.bos.print.core.execute.render.painter.share.ShareResource;

/**
 * What the painters of one page share: the PDF template the page is drawn into and the resources
 * of the print task.
 */
public class PaintContext {

    /**
     * Plain holder with no defaults: both fields stay null until their setters are called, and
     * nothing is copied.
     */
    private PdfTemplate pdftemplate;

    private ShareResource shareResource;

    public PdfTemplate getPdftemplate() {
        return pdftemplate;
    }

    public void setPdftemplate(PdfTemplate pdftemplate) {
        this.pdftemplate = pdftemplate;
    }

    public ShareResource getShareResource() {
        return shareResource;
    }

    public void setShareResource(ShareResource shareResource) {
        this.shareResource = shareResource;
    }
}
