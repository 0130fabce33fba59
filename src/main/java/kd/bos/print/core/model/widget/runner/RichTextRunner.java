/*
 * Renders a rich text widget's HTML to an in-memory PDF and hands the widget on to output. execute
 * resolves the HTML and stores the footer height and bottom margin on the widget before calling
 * toPdf, because toPdf reads both back from the widget to size the page. toPdf works on a copy of
 * the print info, builds two CSS page rules from it, and renders the HTML with the registered
 * fonts embedded. Only then is the widget cached and ended.
 */
package kd.bos.print.core.model.widget.runner;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;

import org.apache.commons.lang3.SerializationUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.xhtmlrenderer.pdf.ITextRenderer;

import com.lowagie.text.pdf.BaseFont;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.helper.ExecuteHelper;
import kd.bos.print.core.model.widget.PWRichText;
import kd.bos.print.core.model.widget.runner.util.RichTextUtil;

/**
 * Rich text: its HTML (the bound field's value, or the bind field itself when unbound) is rendered
 * with the page's CSS rules to a PDF whose pages reach from the footer to the paper's top edge, as
 * wide as the widget; the first page's top margin puts the text at the widget's place, and the
 * painter stamps a page of it into the printed page.
 */
public class RichTextRunner extends AbstractRunner<PWRichText> {

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        this.helper = helper;
        PWRichText output = getOutputWidget();
        String ds = output.getDatasource();
        // A blank data source makes the bind field's own text the HTML; otherwise the bound
        // value's string form is used.
        String html = StringUtils.isBlank(ds) ? output.getBindField()
                : getDataHelper(helper, ds).getFieldValue(ds, output.getBindField()).toString();
        R1PrintInfo printInfo = ((ExecuteHelper) helper).getRuntimeModel().getReportModel().getR1PrintInfo();
        // These two setters must run before toPdf, which computes the page height from the values
        // they store.
        output.setFooterHeight(getFooterHeight());
        output.setBottom(printInfo.getMarginBottom());
        // The HTML first passes through RichTextUtil's image-source handling, given the source
        // list it finds in the same HTML.
        output.setHtmlPDFos(toPdf(RichTextUtil.parseHtmlImgSrc(html, RichTextUtil.getSrcList(html)),
                printInfo, output));
        output.setPdfPageNum(1);
        cacheOutput(output);
        endOutput(output);
    }

    private ByteArrayOutputStream toPdf(String html, R1PrintInfo printInfo, PWRichText output) {
        Rectangle rect = output.getRectangle();
        // The setters below run on this clone, so the report model's own print info keeps its
        // margins and sizes.
        R1PrintInfo pageInfo = SerializationUtils.clone(printInfo);
        pageInfo.setPaperWidth(rect.width);
        // Example: custom height 1000, footer 50 and bottom margin 30 give a page 920 high.
        pageInfo.setPaperHeight(printInfo.getCustomHeight() - output.getFooterHeight() - output.getBottom());
        pageInfo.setMarginLeft(0);
        pageInfo.setMarginRight(0);
        pageInfo.setMarginBottom(0);
        // The same pageInfo is reused for both rules, and each builder call reads the margin at
        // that moment, so this step must stay before the next one. Example: top margin 20 with
        // header 40 gives 60 for the general rule; with rect.y 100 the second rule gets 120.
        pageInfo.setMarginTop(printInfo.getMarginTop() + getHeaderHeight());
        StringBuilder css = RichTextUtil.getPageHtmlStringBuilder(pageInfo, false);
        pageInfo.setMarginTop(printInfo.getMarginTop() + rect.y);
        css.append(RichTextUtil.getPageHtmlStringBuilder(pageInfo, true));
        // Null HTML parses as an empty document.
        Document body = Jsoup.parse(html == null ? "" : html);
        // XML output closes void tags, so the body parses as the XHTML the renderer expects.
        body.outputSettings().syntax(Document.OutputSettings.Syntax.xml);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ITextRenderer renderer = new ITextRenderer();
            // Each listed font is embedded with Identity-H encoding, so any glyph it holds can be
            // written.
            for (String font : RichTextUtil.getFontsList()) {
                renderer.getFontResolver().addFont(font, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            }
            renderer.setDocumentFromString(RichTextUtil.initPageHtmlString().append("<head><style type=\"text/css\">")
                    .append(css).append("</style></head><body style=\"margin:0\">").append(body.body().html()).append("</body></html>")
                    .toString());
            renderer.layout();
            renderer.createPDF(os);
        } catch (Exception e) {
            // Any rendering failure surfaces as a PrintException carrying the cause's message.
            throw new PrintException("0", "Rich text cannot be rendered: " + e.getMessage());
        }
        return os;
    }
}
