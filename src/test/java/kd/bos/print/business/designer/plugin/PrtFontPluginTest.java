/*
 * Drives the font upload page through a FormView with PrtFontPlugin and an attachment panel, and
 * checks what happens to an uploaded font file. The upload fills in the font's name, and
 * submitting stores the file as a print resource that FontServiceProvider lists and downloads;
 * removing the attachment deletes that resource. A save with no file and a second upload of the
 * same font are both refused. Each test sets a different tenant id on the request context before
 * opening the page. The PDF tests print a template through BosPrintServiceImpl with a text's font
 * set, then collect the base font names from every font dictionary in the output.
 */
package kd.bos.print.business.designer.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.service.PrtFont;
import kd.bos.print.service.BosPrintServiceImpl;
import kd.bos.print.service.BosPrintServiceImplTest;
import kd.bos.print.service.provider.FontServiceProvider;

public class PrtFontPluginTest {

    /**
     * The font file is read from the machine's font folder; every test that uploads it fails if
     * the file is absent, because FileInputStream throws.
     */
    private static final Path FONT = Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");

    /**
     * Builds a new view and record on each call, so the two pages in one test hold separate data;
     * the panel is added under the key the upload helpers fetch it by.
     */
    private static FormView fontPage() {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("bos_prt_font");
        FormView view = new FormView(param, new FormDataModel(EntityMetadataCache.getDataEntityType("bos_prt_font")));
        view.addControl(new AttachmentPanel("attachmentpanel"));
        view.addPlugin(new PrtFontPlugin());
        view.createNewData();
        return view;
    }

    private static Map<String, Object> upload(FormView view) throws IOException {
        return upload(view, FONT);
    }

    /**
     * Puts the file into the temporary file cache, then hands the panel the url, name and byte
     * size of an upload; the map is returned so that a test can pass the same map to remove.
     */
    private static Map<String, Object> upload(FormView view, Path font) throws IOException {
        Map<String, Object> file = new HashMap<>();
        try (InputStream in = new FileInputStream(font.toFile())) {
            file.put("url", CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(font.getFileName().toString(), in, 600));
        }
        file.put("name", font.getFileName().toString());
        // The size is cast to int, so it is correct only for files smaller than Integer.MAX_VALUE
        // bytes.
        file.put("size", (int) Files.size(font));
        ((AttachmentPanel) view.getControl("attachmentpanel")).upload(new Object[] {file});
        return file;
    }

    @Test
    public void uploadedFontIsStoredAndFoundByTheFontService() throws IOException {
        RequestContext.get().setTenantId("fonttenant1");
        FormView view = fontPage();
        Map<String, Object> file = upload(view);
        // The name comes from the font itself rather than from the file name: the file is
        // DejaVuSans.ttf, with no space, yet the expected name has one.
        assertEquals("DejaVu Sans", view.getModel().getValue("name"));

        assertTrue(view.invokeOperation("submit").isSuccess());

        FontServiceProvider fonts = new FontServiceProvider();
        // Throws if no listed font has this name, which fails the test.
        PrtFont font = fonts.getFonts().stream().filter(f -> "DejaVu Sans".equals(f.getFontName())).findFirst().get();
        // Compares the downloaded copy with the source file byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(FONT), Files.readAllBytes(fonts.downloadFont(font).toPath())));

        // rcid holds the id of the stored resource row; the query below checks that removing the
        // attachment deletes that row.
        long rcId = view.getModel().getDataEntity().getLong("rcid");
        ((AttachmentPanel) view.getControl("attachmentpanel")).remove(new Object[] {file});
        Boolean stored = DB.query(DBRoute.base, "select 1 from t_svc_printresource where fid = ?", new Object[] {rcId},
                rs -> rs.next());
        assertFalse(stored);
    }

    @Test
    public void savingWithoutAFontFileIsRefused() {
        RequestContext.get().setTenantId("fonttenant2");
        FormView view = fontPage();

        assertFalse(view.invokeOperation("save").isSuccess());
        // notifications records each message the view showed as kind and text; comparing with a
        // one-element list also proves no other message was raised.
        assertEquals(Arrays.asList("error: 请先上传附件。"), view.notifications);
    }

    @Test
    public void theSameFontUploadedTwiceIsRefused() throws IOException {
        RequestContext.get().setTenantId("fonttenant3");
        FormView first = fontPage();
        upload(first);
        // The first page's save stores the font under this tenant, so the upload of the same file
        // on the second page is refused at upload time, before any save.
        first.invokeOperation("save");

        FormView second = fontPage();
        upload(second);

        assertEquals(Arrays.asList("error: 当前字体已经上传，请勿重复上传。"), second.notifications);
    }

    /** A text whose style names the uploaded font is printed into a PDF that embeds that font. */
    @Test
    public void uploadedFontIsEmbeddedInThePrintedPdf() throws Exception {
        RequestContext.get().setTenantId("fonttenant4");
        FormView view = fontPage();
        upload(view);
        assertTrue(view.invokeOperation("submit").isSuccess());

        // The base font entry spells the name without the space, so the check looks for
        // DejaVuSans.
        String names = printedFonts("tpl_9391", "DejaVu Sans");
        assertTrue(names.contains("DejaVuSans"), names);
    }

    /** A font whose Chinese name is not its English name is embedded under an English default locale too. */
    @Test
    public void uploadedFontNamedInChineseIsEmbeddedUnderAnEnglishLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is shared by the whole process, so it is restored in finally even
        // when an assertion fails.
        Locale.setDefault(Locale.ENGLISH);
        try {
            RequestContext.get().setTenantId("fonttenant5");
            // the default font's file is not the uploaded font, as on a machine with the real default font
            Files.copy(FONT, Paths.get(new FontServiceProvider().getFontFilesDir(), "simsun.ttc"), StandardCopyOption.REPLACE_EXISTING);
            FormView view = fontPage();
            // A second font from the system font folder; the template names it by its Chinese
            // family name, while the check below looks for its English base font name.
            upload(view, Paths.get("/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc"));
            assertTrue(view.invokeOperation("submit").isSuccess());

            String names = printedFonts("tpl_9392", "文泉驿正黑");
            assertTrue(names.contains("WenQuanYiZenHei"), names);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The base fonts of a PDF printed from a template whose bill number is set in the given font. */
    private static String printedFonts(String tplId, String fontName) throws Exception {
        // Adds a fontName to the element bound to billno by plain string replacement; if the
        // template lacks that exact bindField fragment, the text is left unchanged and the font
        // check below fails.
        String template = BosPrintServiceImplTest.template(tplId, false, null)
                .replace("\"bindField\":\"billno\"", "\"bindField\":\"billno\",\"fontName\":{\"zh_CN\":\"" + fontName + "\"}");
        PrintWork work = BosPrintServiceImplTest.work(tplId, "pdf", template, 9391L);
        String path = new BosPrintServiceImpl().doPreview(work);
        ExecuteContext.set(new ExecuteContext());

        PdfReader pdf;
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(path)) {
            pdf = new PdfReader(in);
        }
        // the page is drawn as a form XObject, so the fonts are looked for among all the PDF's objects
        StringBuilder names = new StringBuilder();
        // PDF object numbers run from 1 up to but not including getXrefSize; each dictionary of
        // type Font adds its BaseFont followed by a space, so the result can be searched with
        // contains.
        for (int i = 1; i < pdf.getXrefSize(); i++) {
            PdfObject object = pdf.getPdfObject(i);
            if (object instanceof PdfDictionary && PdfName.FONT.equals(((PdfDictionary) object).get(PdfName.TYPE))) {
                names.append(((PdfDictionary) object).get(PdfName.BASEFONT)).append(' ');
            }
        }
        return names.toString();
    }
}
