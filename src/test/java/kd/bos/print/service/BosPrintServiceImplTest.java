/*
 * Drives BosPrintServiceImpl end to end over seeded sales orders and templates built in code:
 * print, preview and the deprecated byte export. It checks the result files' format, page count,
 * text, language and placement. Other tests reuse the public helpers: work seeds bills and a
 * template row and builds a one-task work, template builds the print metadata JSON, and read
 * drains a stream. Results are found again through the attachment provider by the task id passed
 * to doPrint. A fresh ExecuteContext after each test keeps one print's state away from the next.
 */
package kd.bos.print.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.parser.SimpleTextExtractingPdfContentStreamProcessor;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.MetadataUtil;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.metedata.control.RichText;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.print.util.KPrintUtil;
import kd.bos.print.core.plugin.AbstractPrintSeniorPlugin;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.provider.AttachmentServiceProvider;

public class BosPrintServiceImplTest {

    @AfterEach
    void resetContext() {
        ExecuteContext.set(new ExecuteContext());
    }

    /** A print work asked as xls leaves an xlsx under the given task id holding the bill's number. */
    @Test
    void doPrintLeavesTheXlsxUnderTheTaskId() throws Exception {
        PrintWork work = work("tpl_9301", "xls", template("tpl_9301", false, null), 9301L);

        // doPrint answers with the task id it was given.
        assertEquals("task_9301", new BosPrintServiceImpl().doPrint("task_9301", work));

        PrtAttach attach = AttachmentServiceProvider.getProvider().getPrtAttach("task_9301");
        String path = attach.getAttachDetail().get(0).getFilePath();
        // xls is asked for, yet the stored file ends in .xlsx.
        assertTrue(path.endsWith(".xlsx"), path);
        List<String> values = new ArrayList<>();
        // The cells of the first sheet are gathered as strings; the bill number may land in any
        // cell.
        try (XSSFWorkbook book = new XSSFWorkbook(FileServiceFactory.getAttachmentFileService().getInputStream(path))) {
            for (Row row : book.getSheetAt(0)) {
                for (Cell cell : row) {
                    values.add(cell.getStringCellValue());
                }
            }
        }
        assertTrue(values.contains("SO-9301"), values.toString());
    }

    /** A 21-page print asked as png gives two images, 20 pages stacked in the first and the last page in the second. */
    @Test
    void doPrintSplitsAPngOfMoreThanTwentyPages() throws Exception {
        // 21 bills, ids 9320 to 9340, one page each.
        Long[] ids = new Long[21];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = 9320L + i;
        }
        new BosPrintServiceImpl().doPrint("task_9320", work("tpl_9320", "png", template("tpl_9320", false, null), ids));

        List<PrtAttach.AttachDetail> files = AttachmentServiceProvider.getProvider().getPrtAttach("task_9320").getAttachDetail();
        assertEquals(2, files.size());
        int pages = 0;
        for (PrtAttach.AttachDetail file : files) {
            BufferedImage image = ImageIO.read(FileServiceFactory.getAttachmentFileService().getInputStream(file.getFilePath()));
            // 2970, ten times the template's 297 paper height, is turned into print points as one
            // page's height in the image. The image height divided by it counts the pages stacked
            // in that file: 20 and 1 here.
            pages += image.getHeight() / (int) KPrintUtil.lomToPrintPoint(2970);
        }
        assertEquals(21, pages);
    }

    /** A template holding rich text cannot be printed as xls: the project's refusal names the template. */
    @Test
    void richTextAskedAsXlsIsRefused() {
        PrintWork work = work("tpl_9302", "xls", template("tpl_9302", true, null), 9302L);

        // The task id is null here; the refusal is expected regardless.
        KDBizException e = assertThrows(KDBizException.class, () -> new BosPrintServiceImpl().doPrint(null, work));
        assertTrue(e.getMessage().contains("tpl_9302") && e.getMessage().contains("Excel"), e.getMessage());
    }

    /** Preview returns the path of the first result file, a PDF. */
    @Test
    void doPreviewReturnsThePathOfTheFirstFile() throws Exception {
        PrintWork work = work("tpl_9303", "pdf", template("tpl_9303", false, null), 9303L);

        // doPreview takes no task id and returns a path in the attachment file service.
        String path = new BosPrintServiceImpl().doPreview(work);

        assertTrue(path.endsWith(".pdf"), path);
        assertEquals(1, new PdfReader(read(FileServiceFactory.getAttachmentFileService().getInputStream(path))).getNumberOfPages());
    }

    /** A rich-text control's HTML is rendered to a PDF whose page is stamped into the printed page: its words are there. */
    @Test
    void richTextPrintsItsTextIntoThePdf() throws Exception {
        PrintWork work = work("tpl_9310", "pdf", template("tpl_9310", true, null), 9310L);

        String path = new BosPrintServiceImpl().doPreview(work);

        PdfReader reader = new PdfReader(read(FileServiceFactory.getAttachmentFileService().getInputStream(path)));
        // Page 1 places form XObjects, and the text is in their streams rather than the page's own
        // content. Each one is decoded as ISO-8859-1 so each byte maps to one character.
        PdfDictionary xObjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        StringBuilder text = new StringBuilder();
        for (Object name : xObjects.getKeys()) {
            text.append(new String(PdfReader.getStreamBytes((PRStream) xObjects.getAsStream((PdfName) name)), "ISO-8859-1"));
        }
        // (note)Tj is the PDF operator drawing the paragraph's word note exactly as written in the
        // HTML.
        assertTrue(text.toString().contains("(note)Tj"), text.toString());
        // The words stand in the widget's place, 40 to 60 mm below the paper's top (841.89 pt), not at its bottom.
        float y = -1;
        // Each match is an XObject placed by a pure translation: group 1 is its y offset in points
        // and group 2 its resource name.
        Matcher stamp = Pattern.compile("1 0 0 1 [\\d.]+ ([\\d.]+) cm /(\\w+) Do").matcher(new String(reader.getPageContent(1), "ISO-8859-1"));
        while (stamp.find()) {
            // Inside that XObject, the y of the text matrix set just before (note)Tj is the
            // baseline relative to the XObject's origin.
            Matcher line = Pattern.compile("([\\d.]+) Tm\\s*\\(note\\)Tj").matcher(new String(
                    PdfReader.getStreamBytes((PRStream) xObjects.getAsStream(new PdfName(stamp.group(2)))), "ISO-8859-1"));
            // Only an XObject that draws note changes y, to its placement offset plus its text y,
            // which is the baseline on the page; y stays -1 if none matches.
            y = line.find() ? Float.parseFloat(stamp.group(1)) + Float.parseFloat(line.group(1)) : y;
        }
        // 841.89 pt is the 297 mm paper height. 40 mm is 40 × 72 / 25.4 = 113.39 pt and 60 mm is
        // 170.08 pt; subtracting each from the height turns distances from the top into PDF's
        // bottom-up y.
        assertTrue(y < 841.89f - 113.39f && y > 841.89f - 170.08f, "baseline at " + y);
    }

    /** A template of the old version whose fields are all plain bill fields is marked simple (1.001) by a print, not by a preview. */
    @Test
    void printUpgradesASimpleTemplateButPreviewDoesNot() {
        // The template is downgraded to version 1 by rewriting the version string in its JSON.
        String template = template("tpl_9309", false, null).replace("\"version\":\"2\"", "\"version\":\"1\"");
        new BosPrintServiceImpl().doPreview(work("tpl_9309", "pdf", template, 9309L));
        // The meta row exists after the merge, so null means the preview left fversion unset.
        assertNull(version("tpl_9309"));

        // The context is reset between the two calls so the print starts as the preview did.
        ExecuteContext.set(new ExecuteContext());
        new BosPrintServiceImpl().doPrint(null, work("tpl_9309", "pdf", template, 9309L));
        assertEquals("1.001", version("tpl_9309"));
    }

    /**
     * Returns the template row's fversion, or null when no row has that fid.
     */
    private static String version(String tplId) {
        return DB.query(DBRoute.basedata, "select fversion from t_svc_printmeta where fid = ?", new Object[] { tplId },
                rs -> rs.next() ? rs.getString(1) : null);
    }

    /** The deprecated export gives the PDF's bytes, one page per bill. */
    @Test
    void exportPdfGivesThePdfBytes() throws Exception {
        PrintWork work = work("tpl_9304", "pdf", template("tpl_9304", false, null), 9304L, 9305L);

        // The tasks are handed over as a List<Object> of PrintTask; two bills give two pages.
        byte[] pdf = new BosPrintServiceImpl().exportPdf(new ArrayList<Object>(work.getTaskList()), "zh_CN");

        assertEquals(2, new PdfReader(pdf).getNumberOfPages());
    }

    /** The export asked in en_US prints a two-language text in English. */
    @Test
    void exportPdfPrintsTheAskedLanguage() throws Exception {
        // The stock template is parsed back to metadata so a second text, with no data binding,
        // can be added before it is serialized again.
        PrintMetadata metadata = MetadataUtil.parseMetadata(template("tpl_9311", false, null));
        Text label = new Text();
        label.setId("t2");
        label.setKey("t2");
        label.setType("Text");
        label.setParentId("paper");
        label.setTextFormat("Text");
        // The label holds a zh_CN text and the en_US text Name. The work's print language stays
        // zh_CN, so only exportPdf's argument asks for English.
        LocaleValue<String> texts = new LocaleValue<>("zh_CN", "名称");
        texts.put("en_US", "Name");
        label.setBindText(texts);
        label.setX(new LocaleValue<Number>(10));
        label.setY(new LocaleValue<Number>(30));
        label.setWidth(new LocaleValue<Number>(60));
        label.setHeight(new LocaleValue<Number>(8));
        metadata.getPages().get(0).add(label);
        PrintWork work = work("tpl_9311", "pdf", metadata.toString(), 9311L);

        byte[] pdf = new BosPrintServiceImpl().exportPdf(new ArrayList<Object>(work.getTaskList()), "en_US");

        // The page is drawn into form XObjects placed on it; their text is read.
        PdfReader reader = new PdfReader(pdf);
        PdfDictionary xObjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        StringBuilder text = new StringBuilder();
        for (Object name : xObjects.getKeys()) {
            PRStream stream = (PRStream) xObjects.getAsStream((PdfName) name);
            SimpleTextExtractingPdfContentStreamProcessor processor = new SimpleTextExtractingPdfContentStreamProcessor();
            // The XObject's own resources are passed so its fonts resolve while its text is
            // extracted.
            processor.processContent(PdfReader.getStreamBytes(stream), stream.getAsDict(PdfName.RESOURCES));
            text.append(processor.getResultantText());
        }
        // Whitespace is removed so spacing put in by the extractor does not split the words looked
        // for.
        String words = text.toString().replaceAll("\\s", "");
        assertTrue(words.contains("Name") && !words.contains("名称"), words);
    }

    /** Stops its own print while the first bill is laid out. */
    public static class StopPlugin extends AbstractPrintSeniorPlugin {
        /**
         * Static, so the test can read the bill numbers the plugin instance saw once the print has
         * returned.
         */
        static final List<String> bills = new ArrayList<>();

        @Override
        public void beforeOutputWidget(BeforeOutputWidgetEvent evt) {
            // Records the bill number of the widget about to be output, then stops the print of
            // the current context's task id.
            bills.add(String.valueOf(getDataVisitor("demo_salesorder").getField("billno").getValue()));
            new BosPrintServiceImpl().stopPrint(ExecuteContext.get().getTaskId());
        }
    }

    /** A print stopped while its first bill is laid out does not go on to the other bills. */
    @Test
    void stopPrintEndsARunningPrintEarly() {
        // The plugin list is JSON naming StopPlugin by class name and enabling it, in the form the
        // template's plugins field takes.
        String plugins = "[{\"className\":\"" + StopPlugin.class.getName() + "\",\"enabled\":true}]";
        PrintWork work = work("tpl_9306", "pdf", template("tpl_9306", false, plugins), 9306L, 9307L, 9308L);

        new BosPrintServiceImpl().doPrint("task_9306", work);

        // The template has one widget, so one entry stands for one bill laid out; 9307 and 9308
        // never reached the plugin.
        assertEquals(Collections.singletonList("SO-9306"), StopPlugin.bills);
    }

    /** A formula is resolved to its value; a bad formula's check answers why it is bad. */
    @Test
    void formulaResolutionGivesTheValueAndABadFormulasAnswer() {
        BosPrintServiceImpl service = new BosPrintServiceImpl();
        // The second argument picks the operation: parseFormula returns the value as a string,
        // while validateFormula returns "true" for a valid formula and otherwise a non-empty
        // reason.
        assertEquals("7", service.formulaResolution(Arrays.<Object>asList("sum(3, 4)"), "parseFormula"));
        assertEquals("true", service.formulaResolution(Arrays.<Object>asList("left('abc', 2)"), "validateFormula"));
        String answer = service.formulaResolution(Arrays.<Object>asList("sum(3, "), "validateFormula");
        assertTrue(!"true".equals(answer) && !answer.isEmpty(), answer);
    }

    /** Avg gives a whole result only for arguments written whole, as the function palette tells. */
    @Test
    void formulaAvgFollowsHowItsArgumentsAreWritten() {
        BosPrintServiceImpl service = new BosPrintServiceImpl();
        // 1.0 and 2.0 give 1.5, while 1 and 2 give 1, the whole part of 1.5.
        assertEquals("1.5", service.formulaResolution(Arrays.<Object>asList("avg(1.0, 2.0)"), "parseFormula"));
        assertEquals("1", service.formulaResolution(Arrays.<Object>asList("avg(1, 2)"), "parseFormula"));
    }

    /**
     * Merges one sales order per id, numbered SO-<id>, and a template row of kind B whose number
     * equals its id. It then builds a work of one billForm task over the ids, in zh_CN, with the
     * given export type. Merging by key lets repeated calls with the same ids overwrite their
     * rows.
     */
    public static PrintWork work(String tplId, String expType, String template, Long... billIds) {
        List<Object> pks = new ArrayList<>();
        for (Long id : billIds) {
            DB.execute(DBRoute.basedata, "merge into t_demo_salesorder (fid, fbillno) key (fid) values (?, ?)",
                    new Object[] { id, "SO-" + id });
            pks.add(id);
        }
        DB.execute(DBRoute.basedata, "merge into t_svc_printmeta (fid, fnumber, fbillformid, ftype, fdata) key (fid)"
                + " values (?, ?, ?, ?, ?)", new Object[] { tplId, tplId, "demo_salesorder", "B", template });
        PrintTask task = new PrintTask();
        task.setFormId("demo_salesorder");
        task.setTplId(tplId);
        task.setPkIds(pks);
        task.setPrintType("billForm");
        PrintWork work = new PrintWork();
        work.setPrintLang("zh_CN");
        work.setExpType(expType);
        work.setTaskList(new ArrayList<>(Collections.singletonList(task)));
        return work;
    }

    public static byte[] read(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read into a non-empty buffer returns -1 at the end of the stream, which ends the
            // loop.
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Builds a one-page template, 210 by 297 with margins of 10, holding a text bound to the sales
     * order's billno at (10, 10). With richText it adds a rich-text control of <p>note</p> at (10,
     * 30), 20 high. Version is "2"; plugins may be null. Returns the metadata serialized by
     * toString, the form stored in the meta row's fdata.
     */
    public static String template(String tplId, boolean richText, String plugins) {
        Paper paper = new Paper();
        paper.setId("paper");
        paper.setType("Paper");
        paper.setKey(tplId);
        paper.setName(new LocaleValue<>(tplId));
        paper.setWidth(210);
        paper.setHeight(297);
        paper.setMarginLeft(10);
        paper.setMarginRight(10);
        paper.setMarginTop(10);
        paper.setMarginBottom(10);
        List<Control> controls = new ArrayList<>();
        Text billno = new Text();
        controls.add(billno);
        billno.setId("t1");
        billno.setKey("t1");
        billno.setType("Text");
        billno.setParentId("paper");
        billno.setDataSource("demo_salesorder");
        billno.setBindField("billno");
        billno.setDsType("Main");
        billno.setTextFormat("Text");
        billno.setX(new LocaleValue<Number>(10));
        billno.setY(new LocaleValue<Number>(10));
        billno.setWidth(new LocaleValue<Number>(60));
        billno.setHeight(new LocaleValue<Number>(8));
        if (richText) {
            RichText rich = new RichText();
            controls.add(rich);
            rich.setId("r1");
            rich.setKey("r1");
            rich.setType("RichText");
            rich.setParentId("paper");
            rich.setViewText("<p>note</p>");
            rich.setX(new LocaleValue<Number>(10));
            rich.setY(new LocaleValue<Number>(30));
            rich.setWidth(new LocaleValue<Number>(60));
            rich.setHeight(new LocaleValue<Number>(20));
        }
        PrintMetadata metadata = new PrintMetadata();
        metadata.setId(tplId);
        metadata.setType("PrintMetadata");
        metadata.setKey(tplId);
        metadata.setName(new LocaleValue<>(tplId));
        metadata.setFormId("demo_salesorder");
        metadata.setVersion("2");
        metadata.setPaper(paper);
        metadata.setPlugins(plugins);
        metadata.setPages(Collections.singletonList(controls));
        return metadata.toString();
    }
}
