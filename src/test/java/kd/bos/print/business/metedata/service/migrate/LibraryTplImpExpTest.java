/*
 * Drives the print template library list's Export button end to end, then feeds the resulting zip
 * to LibraryTplImpExp.doImport. Each test saves templates with LibraryTplService and opens a list
 * view with PrintTplLibraryListPlugin. It picks a group in the tree, selects rows and clicks
 * tblexport. It then deletes the stored template rows, reads the zip from the temp file cache by
 * the URL the list opened, and imports it. The assertions check the import result map, the
 * restored template rows and the cover picture resources.
 */
package kd.bos.print.business.metedata.service.migrate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.print.business.designer.plugin.library.PrintTplLibraryListPlugin;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadata;
import kd.bos.print.business.metedata.bean.TplResource;
import kd.bos.print.business.metedata.service.LibraryTplService;
import kd.bos.print.business.service.BosPrintBusinessServiceImpl;
import kd.bos.service.attachment.FileItemExt;
import kd.bos.servicehelper.QueryServiceHelper;

class LibraryTplImpExpTest {

    /** The library list with the given group chosen in its tree and the given templates selected. */
    private static ListView openList(long groupId, String... tplIds) {
        // The form id and the bill form id are both bos_printtpl_lbr, and the data model is built
        // from that entity's cached type.
        ListShowParameter param = new ListShowParameter();
        param.setFormId("bos_printtpl_lbr");
        param.setBillFormId("bos_printtpl_lbr");
        ListView list = new ListView(param, new FormDataModel(EntityMetadataCache.getDataEntityType("bos_printtpl_lbr")));
        list.addControl(new Toolbar("toolbarap"));
        list.addControl(new TreeView("treeview"));
        // The plugin is attached before the tree click and the toolbar click, so those events run
        // with it in place.
        list.addPlugin(new PrintTplLibraryListPlugin());
        ((TreeView) list.getControl("treeview")).treeNodeClick("root", String.valueOf(groupId));
        // One ListSelectedRow is created per template id; with no ids, the selection is empty.
        List<ListSelectedRow> rows = new ArrayList<>();
        for (String tplId : tplIds) {
            rows.add(new ListSelectedRow(tplId));
        }
        ((BillList) list.getControl("billlistap")).setSelectedRows(new ListSelectedRowCollection(rows));
        return list;
    }

    /** The library list's Export gives a zip of the chosen templates with their cover pictures; importing it stores them again. */
    @Test
    void listExportGivesAZipThatImportsAgain() throws Exception {
        // The cover is saved before the template, and its rcId is read after that save, so the
        // template's picture field can refer to the stored resource.
        TplResource picture = new TplResource();
        picture.setFilename("cover.png");
        picture.setData(new byte[]{1, 2, 3});
        new BosPrintBusinessServiceImpl().saveTplResources("lbr-ie-1", Collections.singletonList(picture));
        LibraryDesignMetadata meta = new LibraryDesignMetadata();
        meta.setId("lbr-ie-1");
        meta.setNumber("demo_lbr_ie");
        meta.setlName(new LocaleString("库模板"));
        // Group 32 must match the node that openList clicks, so that the export sees this
        // template.
        meta.setGroupId(32L);
        meta.setPicture(String.valueOf(picture.getRcId()));
        meta.setPaperdirection("B");
        // The JSON's id matches the template id, and its paper key matches the number demo_lbr_ie.
        meta.setData("{\"type\":\"PrintMetadata\",\"id\":\"lbr-ie-1\",\"name\":{\"zh_CN\":\"库模板\"},"
                + "\"paper\":{\"type\":\"Paper\",\"id\":\"lbr-ie-1\",\"key\":\"demo_lbr_ie\",\"name\":\"库模板\",\"paperDirection\":\"vertical\"},\"pages\":[]}");
        new LibraryTplService().save(meta);

        ListView list = openList(32L, "lbr-ie-1");
        ((Toolbar) list.getControl("toolbarap")).itemClick("tblexport", null);
        // Exactly one URL must be opened for the zip. The notifications are the failure message,
        // so a refused export shows why.
        assertEquals(1, list.openedUrls.size(), String.valueOf(list.notifications));

        // Both the localized (_l) and main template rows are deleted, so the import has to
        // recreate them. The picture row in t_svc_printresource is left in place.
        DB.execute(DBRoute.base, "delete from t_svc_printtpl_l where fid = ?", new Object[]{"lbr-ie-1"});
        DB.execute(DBRoute.base, "delete from t_svc_printtpl where fid = ?", new Object[]{"lbr-ie-1"});
        Map<String, Object> result;
        // The zip is read back from the temp file cache by the URL the export opened, and
        // try-with-resources closes the stream after the import.
        try (InputStream zip = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(list.openedUrls.get(0))) {
            result = new LibraryTplImpExp().doImport(zip);
        }
        // An empty message list and a success count of 1 mean the single exported template was
        // stored again.
        assertEquals(Collections.emptyList(), result.get("message"));
        assertEquals(1, result.get("success"));
        DynamicObject row = QueryServiceHelper.queryOne("bos_printtpl_lbr", "number,name,groupid",
                new QFilter[]{new QFilter("id", "=", "lbr-ie-1")});
        assertEquals("demo_lbr_ie", row.getString("number"));
        assertEquals(32L, row.getLong("groupid"));
        // The cover's rcId must still have exactly one resource row, so importing over the kept
        // row adds no duplicate.
        int pictures = DB.query(DBRoute.base, "select count(*) from t_svc_printresource where fid = ?",
                new Object[]{picture.getRcId()}, rs -> rs.next() ? rs.getInt(1) : 0);
        assertEquals(1, pictures);
    }

    /** Three templates, one without a cover and two whose covers were uploaded to the file service, export as three and import with the covers' bytes. */
    @Test
    void listExportOfTemplatesWithAndWithoutUploadedCoversImportsAllThree() throws Exception {
        // Maps each template id to the resource id that saveFile returned for its cover. Only
        // lbr-ie-3 and lbr-ie-4 get an entry.
        Map<String, Long> covers = new HashMap<>();
        for (String id : Arrays.asList("lbr-ie-2", "lbr-ie-3", "lbr-ie-4")) {
            LibraryDesignMetadata meta = new LibraryDesignMetadata();
            meta.setId(id);
            // Dashes become underscores, so lbr-ie-3 gets the number demo_lbr_ie_3.
            meta.setNumber("demo_" + id.replace('-', '_'));
            meta.setlName(new LocaleString(id));
            meta.setGroupId(33L);
            meta.setPaperdirection("B");
            meta.setData("{\"type\":\"PrintMetadata\",\"id\":\"" + id + "\",\"name\":{\"zh_CN\":\"" + id + "\"},\"paper\":{\"type\":\"Paper\","
                    + "\"id\":\"" + id + "\",\"key\":\"" + meta.getNumber() + "\",\"name\":\"" + id + "\",\"paperDirection\":\"vertical\"},\"pages\":[]}");
            // lbr-ie-2 gets no picture, so the export must handle a template without a cover.
            if (!"lbr-ie-2".equals(id)) {
                // stored as the cover upload stores it: the file in the file service, its path on the resource
                String path = FileServiceFactory.getImageFileService().upload(
                        new FileItemExt("cover.png", "/t/a/printfile/" + id + ".png", new ByteArrayInputStream(id.getBytes())));
                // The resource row stores only the path that upload returned, not the bytes.
                Map<String, Object> file = new HashMap<>();
                file.put("printtplid", id);
                file.put("fileName", "cover.png");
                file.put("url", path);
                covers.put(id, new BosPrintBusinessServiceImpl().saveFile(file));
                meta.setPicture(String.valueOf(covers.get(id)));
            }
            new LibraryTplService().save(meta);
        }
        // Group 33 keeps these templates apart from the first test's group 32.
        ListView list = openList(33L, "lbr-ie-2", "lbr-ie-3", "lbr-ie-4");
        ((Toolbar) list.getControl("toolbarap")).itemClick("tblexport", null);
        for (String id : Arrays.asList("lbr-ie-2", "lbr-ie-3", "lbr-ie-4")) {
            DB.execute(DBRoute.base, "delete from t_svc_printtpl_l where fid = ?", new Object[]{id});
            DB.execute(DBRoute.base, "delete from t_svc_printtpl where fid = ?", new Object[]{id});
        }
        // The cover rows are deleted by template id, so the import must rebuild them from the
        // zip's content rather than reuse stored rows.
        DB.execute(DBRoute.base, "delete from t_svc_printresource where fprinttplid in (?, ?)", new Object[]{"lbr-ie-3", "lbr-ie-4"});

        Map<String, Object> result;
        try (InputStream zip = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(list.openedUrls.get(0))) {
            result = new LibraryTplImpExp().doImport(zip);
        }

        assertEquals(Collections.emptyList(), result.get("message"));
        // All three count as successes, including lbr-ie-2, which has no cover.
        assertEquals(3, result.get("success"));
        // Each restored cover keeps its resource id. Its fdata holds Base64 text that must decode
        // to the template id's bytes, for example lbr-ie-3's bytes for its own cover.
        for (String id : covers.keySet()) {
            String data = DB.query(DBRoute.base, "select fdata from t_svc_printresource where fid = ?",
                    new Object[]{covers.get(id)}, rs -> rs.next() ? rs.getString(1) : null);
            assertArrayEquals(id.getBytes(), Base64.getDecoder().decode(data));
        }
    }
}
