/*
 * Exercises PrintTplLibraryPlugin on the library template bill: uploading and then removing a
 * cover picture, and previewing a saved template. openTemplate builds a BillView with the toolbar,
 * attachment panel and image control that the tests reach by key. The picture test checks the
 * stored resource, the recorded width and height and the image URL, then checks that removal
 * deletes the resource row and empties the URL. The preview test saves a template through
 * LibraryTplService and reads the opened temporary file back as a PDF.
 */
package kd.bos.print.business.designer.plugin.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;

import kd.bos.bill.BillShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Image;
import kd.bos.form.control.Toolbar;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadata;
import kd.bos.print.business.metedata.service.LibraryTplService;

class PrintTplLibraryPluginTest {

    private static BillView openTemplate() {
        BillShowParameter param = new BillShowParameter();
        param.setFormId("bos_printtpl_lbr");
        BillView view = new BillView(param, new FormDataModel(EntityMetadataCache.getDataEntityType("bos_printtpl_lbr")));
        view.addControl(new Toolbar("tbmain"));
        view.addControl(new AttachmentPanel("attachmentpanelap"));
        view.addControl(new Image("converimg"));
        view.addPlugin(new PrintTplLibraryPlugin());
        view.createNewData();
        return view;
    }

    /**
     * Counts print resource rows with the given id; the result is 0 both when none match and when
     * the query yields no row.
     */
    private static int resources(Object rcId) {
        return DB.query(DBRoute.base, "select count(*) from t_svc_printresource where fid = ?", new Object[]{rcId},
                rs -> rs.next() ? rs.getInt(1) : 0);
    }

    /** An uploaded cover picture is stored as a resource of the template with its size; removing it deletes it. */
    @Test
    void coverPictureIsStoredWithItsSizeAndRemovedAgain() throws Exception {
        BillView view = openTemplate();
        view.getModel().setValue("id", "lbr-pic-1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3 by 2 pixel image, so the expected width 3 and height 2 below can only come from
        // reading the picture itself.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        String tempUrl = CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl("cover.png", new ByteArrayInputStream(png.toByteArray()), 5000);
        Map<String, Object> file = new HashMap<>();
        file.put("name", "cover.png");
        file.put("url", tempUrl);
        AttachmentPanel panel = view.getControl("attachmentpanelap");

        panel.upload(new Object[]{file});

        // picture holds the id of the resource row; it is turned into text and then a Long before
        // the count query and the URL check.
        Object rcId = view.getModel().getValue("picture");
        assertEquals(3, ((Number) view.getModel().getValue("picwidth")).intValue());
        assertEquals(2, ((Number) view.getModel().getValue("picheight")).intValue());
        assertEquals(1, resources(Long.valueOf(rcId.toString())));
        // The image control points at the print download endpoint with that resource id as its
        // rcId parameter.
        assertTrue(((Image) view.getControl("converimg")).getUrl().endsWith("/api/print/download.do?rcId=" + rcId));

        panel.remove(new Object[]{file});

        assertEquals(0, resources(Long.valueOf(rcId.toString())));
        // After removal the URL is the empty string, not null.
        assertEquals("", ((Image) view.getControl("converimg")).getUrl());
    }

    /** Preview of a library template opens the temporary-file URL of its rendered file. */
    @Test
    void previewOpensTheUrlOfTheRenderedTemplate() throws Exception {
        LibraryDesignMetadata meta = new LibraryDesignMetadata();
        meta.setId("lbr-prev-1");
        meta.setNumber("demo_lbr_prev");
        meta.setlName(new LocaleString("预览模板"));
        meta.setGroupId(31L);
        // The template JSON has one paper of width 210 and height 297 and one page holding a
        // single Text element; the preview must render it as exactly one PDF page.
        meta.setData("{\"type\":\"PrintMetadata\",\"id\":\"lbr-prev-1\",\"key\":\"demo_lbr_prev\",\"name\":{\"zh_CN\":\"预览模板\"},\"tplType\":\"LibraryTpl\","
                + "\"paper\":{\"type\":\"Paper\",\"id\":\"lbr-prev-1\",\"key\":\"demo_lbr_prev\",\"name\":\"预览模板\",\"width\":210,\"height\":297,"
                + "\"paperDirection\":\"vertical\"},\"pages\":[[{\"type\":\"Text\",\"id\":\"t1\",\"parentId\":\"lbr-prev-1\","
                + "\"x\":10,\"y\":10,\"width\":50,\"height\":8,\"bindField\":\"Hello\"}]]}");
        // Saved before the view opens, so the preview can load the template by the id set below.
        new LibraryTplService().save(meta);
        BillView view = openTemplate();
        view.getModel().setValue("id", "lbr-prev-1");

        ((Toolbar) view.getControl("tbmain")).itemClick("previewtpl", null);

        // openedUrls records each URL the view asked to open; the view's messages serve as the
        // failure text.
        assertEquals(1, view.openedUrls.size(), String.valueOf(view.notifications));
        assertTrue(view.openedUrls.get(0).contains("/tempfile/download.do?id="), view.openedUrls.get(0));
        // The opened URL is read back through the temporary file cache and parsed as a PDF.
        try (InputStream pdf = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(view.openedUrls.get(0))) {
            assertEquals(1, new PdfReader(pdf).getNumberOfPages());
        }
    }
}
