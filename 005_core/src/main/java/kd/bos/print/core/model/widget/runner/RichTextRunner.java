package kd.bos.print.core.model.widget.runner;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.List;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.pdf.PdfWriter;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.model.widget.PWRichText;
import kd.bos.print.core.model.widget.runner.util.RichTextUtil;

/**
 * Rich text: its HTML (the bound field's value, or the bind field itself when unbound) is rendered
 * to a one-page PDF the size of the widget, which the painter stamps into the page.
 */
public class RichTextRunner extends AbstractRunner<PWRichText> {

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        this.helper = helper;
        PWRichText output = getOutputWidget();
        String ds = output.getDatasource();
        String html = StringUtils.isBlank(ds) ? output.getBindField()
                : getDataHelper(helper, ds).getFieldValue(ds, output.getBindField()).toString();
        output.setHtmlPDFos(toPdf(RichTextUtil.parseHtmlImgSrc(html, RichTextUtil.getSrcList(html)), output.getRectangle()));
        output.setPdfPageNum(1);
        output.setFooterHeight(getFooterHeight());
        cacheOutput(output);
        endOutput(output);
    }

    private static ByteArrayOutputStream toPdf(String html, Rectangle rect) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Document document = new Document(new com.lowagie.text.Rectangle((float) StyleUtil.lomToPt(rect.width),
                (float) StyleUtil.lomToPt(rect.height)), 0, 0, 0, 0);
        try {
            PdfWriter writer = PdfWriter.getInstance(document, os);
            document.open();
            writer.setPageEmpty(false);
            List<?> elements = HTMLWorker.parseToList(new StringReader(html == null ? "" : html), null);
            for (Object element : elements) {
                document.add((Element) element);
            }
        } catch (Exception e) {
            throw new PrintException("0", "Rich text cannot be rendered: " + e.getMessage());
        } finally {
            document.close();
        }
        return os;
    }
}
