/*
 * setUp installs a thread-local ExecuteContext whose services are stubs: a fixed user, a DejaVu
 * font, the two-bill Provider, and an attach service that keeps every saved file in the files map
 * and the task result in result. run builds a RuntimeModel from the template for bills 7 and 3,
 * wires the main and entry data sources to the data service, and has an ExecuteEngine export it.
 * The tests then decode the saved bytes with OpenPDF, Apache POI or ImageIO. run reads the context
 * set by setUp, and tearDown clears it afterwards.
 */
package kd.bos.print.core.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.lowagie.text.pdf.parser.SimpleTextExtractingPdfContentStreamProcessor;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.IPrintDataProvider;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.designer.R1PrintPage;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.service.IAttachService;
import kd.bos.print.core.service.IFontService;
import kd.bos.print.core.service.IUserService;
import kd.bos.print.core.service.PrintServiceProxy;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.core.service.PrtFont;

/**
 * The engine lays out a template (a text and a barcode bound to the bill number, a data grid over
 * the bill's entries) for two bills and writes it as PDF, XLSX and PNG; a page-total text numbered
 * over the whole task is drawn once all pages are known.
 */
class ExecuteEngineExportTest {

    private static final String FORM = "demo_salesorder";
    /**
     * This one key names the field the provider stores the entry collection under, and it is also
     * the data source of the grid and of its bound cells.
     */
    private static final String ENTRY = "demo_salesorder.entryentity";

    /** Files saved by the engine, by name, and the result recorded for the task. */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * savePrtResult overwrites this field on every call, and getPrtAttach returns it whatever task
     * id is asked for.
     */
    private PrtAttach result;

    /** Two bills: SO-7 with items A/B, SO-3 with item C. */
    private static class Provider implements IPrintDataProvider {
        @Override
        public List<DataRowSet> getData(PrtDataSource dataSource) {
            List<DataRowSet> rows = new ArrayList<>();
            // Rows follow getSortPKIds, so pk 7 gives bill SO-7 and pk 3 gives SO-3, in the order
            // run passes them.
            for (Object pk : ((MainDataSource) dataSource).getSortPKIds()) {
                DataRowSet row = new DataRowSet();
                row.put("id", new TextField(pk.toString()));
                row.put("billno", new TextField("SO-" + pk));
                List<DataRowSet> entries = new ArrayList<>();
                // pk 7 gets items A and B; every other pk gets item C.
                for (String item : "7".equals(pk.toString()) ? new String[] {"A", "B"} : new String[] {"C"}) {
                    DataRowSet entry = new DataRowSet();
                    entry.put("material", new TextField("Item-" + item + pk));
                    // qty is the letter's offset from A plus 2, so A gives 2, B gives 3 and C
                    // gives 4, which are the values the xlsx test expects.
                    entry.put("qty", new DecimalField(new BigDecimal(item.charAt(0) - 'A' + 2)));
                    entries.add(entry);
                }
                row.put(ENTRY, new CollectionField(entries));
                rows.add(row);
            }
            return rows;
        }

        /**
         * The remaining provider members do nothing or return null; these tests rely only on
         * getData.
         */
        @Override public void setPluginProxy(PrintPluginProxy pluginProxy) { }
        @Override public PrintPluginProxy getPluginProxy() { return null; }
        @Override public byte[] getImageByte(String imageId) { return null; }
        @Override public void setInteFormatId(Long inteFormatId) { }
    }

    @BeforeEach
    void setUp() {
        ExecuteContext context = new ExecuteContext();
        // The context is made current before it is filled, so the engine and run see it through
        // ExecuteContext.get().
        ExecuteContext.set(context);
        context.setTaskId("task-1");
        context.setRunFast(true);
        context.setPageLimit(1000);
        context.setFormId(FORM);
        context.setpFileStorageType(new PFileStorageType("temp", 3600));
        PrintServiceProxy services = new PrintServiceProxy();
        services.register(new IUserService() {
            @Override public long getUserId() { return 1L; }
            @Override public long getOrgId() { return 1L; }
            @Override public String getTenantId() { return "tenant"; }
        });
        services.register(new IAttachService() {
            // Bytes are stored under the engine's file name, which the tests look up as order.pdf,
            // order.xlsx or order.png, built from setPdfName plus the export type's extension.
            @Override public String savePrtFile(String fileName, byte[] data) {
                files.put(fileName, data);
                return "attach/" + fileName;
            }
            @Override public void savePrtResult(PrtAttach attach) { result = attach; }
            @Override public PrtAttach getPrtAttach(String taskId) { return result; }
            @Override public byte[] getImage(String imageKey) { return null; }
        });
        // downloadFont resolves the font file inside getFontFilesDir, so rendering reads this font
        // from that local directory.
        PrtFont font = new PrtFont("DejaVu Sans", "DejaVuSans", "DejaVuSans.ttf");
        services.register(new IFontService() {
            @Override public void setDefaultFont(PrtFont f) { }
            @Override public PrtFont getDefaultFont() { return font; }
            @Override public List<PrtFont> getFonts() { return Collections.singletonList(font); }
            @Override public String getFontFilesDir() { return "/usr/share/fonts/truetype/dejavu"; }
            @Override public File downloadFont(PrtFont f) { return new File(getFontFilesDir(), f.getFontFileName()); }
        });
        services.register(new Provider());
        context.setServiceProxy(services);
    }

    @AfterEach
    void tearDown() {
        // Clearing the thread-local keeps this context from leaking into later tests that run on
        // the same thread.
        ExecuteContext.set(null);
    }

    private static ReportModel template(boolean withPageTotal) {
        ReportModel model = new ReportModel();
        R1PrintInfo info = new R1PrintInfo();
        info.setPaperWidth(2100);
        info.setPaperHeight(2970);
        info.setMarginLeft(100);
        info.setMarginTop(100);
        info.setMarginRight(100);
        info.setMarginBottom(100);
        model.setR1PrintInfo(info);
        R1PrintPage page = new R1PrintPage();
        page.setId("page1");
        // The page keeps the same print info under the extended property pi as well as on the
        // model.
        page.setExtendProperty("pi", info);

        TextObject billNo = new TextObject();
        bounds(billNo, "text1", 100, 100, 800, 80);
        billNo.setDatasource(FORM);
        billNo.setBindField("billno");
        page.addChild(billNo);

        if (withPageTotal) {
            TextObject total = new TextObject();
            bounds(total, "total1", 100, 2500, 800, 80);
            // The system data source with the expression getPageTotal is present only when
            // withPageTotal is set; its value is known only after every page of the task is laid
            // out.
            total.setDatasource("$DsKey=[System]");
            total.setBindField("=getPageTotal()");
            page.addChild(total);
        }

        BarcodeObject barcode = new BarcodeObject();
        bounds(barcode, "barcode1", 1000, 100, 800, 200);
        barcode.setDatasource(FORM);
        barcode.setBindField("billno");
        barcode.setBarcodeType("CODE_128");
        barcode.setDpi(300);
        barcode.setModelWidth(1);
        barcode.setBarHeight(200);
        page.addChild(barcode);

        DataGrid grid = new DataGrid();
        bounds(grid, "grid1", 100, 400, 1600, 160);
        grid.setDatasource(ENTRY);
        // The column widths, 1000 plus 600, add up to the grid's width of 1600.
        grid.addColumn().setWidthLom(1000);
        grid.addColumn().setWidthLom(600);
        // The title row's cells have no data source, so their bind field appears as literal text,
        // as the Material and Qty cells in the xlsx output show.
        AbstractRow title = grid.addRow(1);
        title.setHeightLom(80);
        cell(title.getCell(0), null, "Material");
        cell(title.getCell(1), null, "Qty");
        AbstractRow detail = grid.addRow(2);
        detail.setHeightLom(80);
        cell(detail.getCell(0), ENTRY, "material");
        cell(detail.getCell(1), ENTRY, "qty");
        page.addChild(grid);

        model.addPage(page);
        return model;
    }

    private static void bounds(kd.bos.print.core.model.designer.common.AbstractElement element, String id, int x,
            int y, int width, int height) {
        element.setId(id);
        element.setXLom(x);
        element.setYLom(y);
        element.setWidthLom(width);
        element.setHeightLom(height);
        element.setPrint(true);
    }

    private static void cell(AbstractCell cell, String ds, String field) {
        cell.setDatasource(ds);
        cell.setBindField(field);
    }

    private String run(String expType) {
        return run(expType, false);
    }

    private String run(String expType, boolean withPageTotal) {
        RuntimeModel model = new RuntimeModel(template(withPageTotal));
        model.setFormId(FORM);
        // Bills are printed in this order, so page 1 belongs to SO-7 and page 2 to SO-3.
        model.setPkIds(new ArrayList<>(Arrays.asList(7L, 3L)));
        model.setPdfName("order");
        model.setPluginProxy(new PrintPluginProxy(new ArrayList<>()));
        MainDataSource main = new MainDataSource(FORM, DsType.MAIN, FORM);
        // Only the main source goes into dsMap; the entry source is reached as its child.
        main.addChildDs(new PrtDataSource(ENTRY, DsType.ENTRY));
        Map<String, PrtDataSource> dsMap = new HashMap<>();
        dsMap.put(FORM, main);
        // The service proxy from setUp supplies the data service, backed by the Provider
        // registered there.
        model.hookDataProvider(ExecuteContext.get().getServiceProxy().getDataService(), dsMap);
        List<RuntimeModel> models = new ArrayList<>();
        models.add(model);
        // execute returns the task id, which the PDF test checks against task-1.
        return new ExecuteEngine(expType).execute(models);
    }

    /** The text of a page: the engine draws each page into a form XObject placed on the page. */
    private static String pageText(PdfReader reader, int page) throws Exception {
        PdfDictionary xobjects = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        StringBuilder text = new StringBuilder();
        for (Object key : xobjects.getKeys()) {
            // Each form XObject's stream is decoded with that stream's own resources, because its
            // fonts live there and not on the page.
            PRStream stream = (PRStream) PdfReader.getPdfObject(xobjects.get((PdfName) key));
            SimpleTextExtractingPdfContentStreamProcessor processor = new SimpleTextExtractingPdfContentStreamProcessor();
            processor.processContent(PdfReader.getStreamBytes(stream), stream.getAsDict(PdfName.RESOURCES));
            text.append(processor.getResultantText());
        }
        return text.toString();
    }

    @Test
    void pdfHasOnePagePerBillWithItsValues() throws Exception {
        assertEquals("task-1", run("pdf"));

        // Exactly one attachment detail, numbered 1, means both bills went into one file.
        assertEquals(1, result.getAttachDetail().size());
        assertEquals(1, result.getAttachDetail().get(0).getSeq());
        PdfReader reader = new PdfReader(files.get("order.pdf"));
        assertEquals(2, reader.getNumberOfPages());
        // The extractor may put spaces between glyphs; the values are compared without them.
        String first = pageText(reader, 1).replaceAll("\\s", "");
        String second = pageText(reader, 2).replaceAll("\\s", "");
        // Each bill gets its own page: page 1 has SO-7 with both of its items, and page 2 has SO-3
        // and no trace of SO-7.
        assertTrue(first.contains("SO-7") && first.contains("Item-A7") && first.contains("Item-B7"), first);
        assertTrue(second.contains("SO-3") && second.contains("Item-C3") && !second.contains("SO-7"), second);
    }

    @Test
    void pageTotalOverTheWholeTaskIsDrawnIntoTheFinishedPdf() throws Exception {
        ExecuteContext.get().setPageNumType("2");
        run("pdf", true);

        PdfReader reader = new PdfReader(files.get("order.pdf"));
        // Drawn into the pages' own content once all pages are known: 2 pages in the task.
        assertEquals("2", new PdfTextExtractor(reader).getTextFromPage(1).trim());
        assertEquals("2", new PdfTextExtractor(reader).getTextFromPage(2).trim());
    }

    @Test
    void xlsxCellsHoldTheBillsValues() throws Exception {
        run("xls");

        List<String> values = new ArrayList<>();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(files.get("order.xlsx")))) {
            Sheet sheet = workbook.getSheetAt(0);
            for (Row row : sheet) {
                for (Cell cell : row) {
                    // getStringCellValue is called on every cell, so every cell must be a string
                    // or blank cell; this is why the qty values arrive as text such as 2.
                    if (!cell.getStringCellValue().isEmpty()) {
                        values.add(cell.getStringCellValue());
                    }
                }
            }
            // Each bill renders its own barcode as a picture, giving two pictures for two bills.
            assertEquals(2, workbook.getAllPictures().size(), "one barcode picture per bill");
        }
        // Rows are read in sheet order, so each bill appears as its number, then the title row,
        // then its detail rows.
        assertEquals(Arrays.asList("SO-7", "Material", "Qty", "Item-A7", "2", "Item-B7", "3",
                "SO-3", "Material", "Qty", "Item-C3", "4"), values);
    }

    @Test
    void pngStacksThePagesAtPaperSize() throws Exception {
        run("png");

        BufferedImage image = ImageIO.read(new ByteArrayInputStream(files.get("order.png")));
        // The PNG is as wide as one page converted to print points, and as tall as two pages
        // stacked.
        int width = (int) kd.bos.print.core.ctrl.print.util.KPrintUtil.lomToPrintPoint(2100);
        int height = (int) kd.bos.print.core.ctrl.print.util.KPrintUtil.lomToPrintPoint(2970);
        assertEquals(width, image.getWidth());
        assertEquals(2 * height, image.getHeight());
    }
}
