package kd.bos.print.core.model.widget;

import java.io.OutputStream;

/**
 * Rich text, rendered from its HTML to a PDF beforehand; each output places one page of that
 * PDF, lifted above the page's footer.
 */
public class PWRichText extends AbstractPrintWidgetField {

    private static final long serialVersionUID = 1L;

    /**
     * This field is transient, so it is lost on serialization.
     */
    private transient OutputStream htmlPDFos;

    private int pdfPageNum = 1;

    private int footerHeight;

    private int bottom;

    public OutputStream getHtmlPDFos() {
        return htmlPDFos;
    }

    public void setHtmlPDFos(OutputStream htmlPDFos) {
        this.htmlPDFos = htmlPDFos;
    }

    /**
     * The page of the rendered PDF this output shows, from 1.
     */
    public int getPdfPageNum() {
        return pdfPageNum;
    }

    public void setPdfPageNum(int pdfPageNum) {
        this.pdfPageNum = pdfPageNum;
    }

    public int getFooterHeight() {
        return footerHeight;
    }

    public void setFooterHeight(int footerHeight) {
        this.footerHeight = footerHeight;
    }

    /**
     * Bottom margin of the page.
     */
    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    @Override
    public IPrintWidget copy() {
        PWRichText output = (PWRichText) super.copy();
        // All copies share this one stream. The page number, footer height and bottom are plain
        // ints that each copy can change on its own.
        output.setHtmlPDFos(htmlPDFos);
        output.setPdfPageNum(pdfPageNum);
        output.setFooterHeight(footerHeight);
        output.setBottom(bottom);
        return output;
    }
}
