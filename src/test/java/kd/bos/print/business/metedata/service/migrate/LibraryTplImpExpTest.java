package kd.bos.print.business.metedata.service.migrate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.util.Collections;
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
import kd.bos.servicehelper.QueryServiceHelper;

class LibraryTplImpExpTest {

    /** The library list's Export gives a zip of the chosen templates with their cover pictures; importing it stores them again. */
    @Test
    void listExportGivesAZipThatImportsAgain() throws Exception {
        TplResource picture = new TplResource();
        picture.setFilename("cover.png");
        picture.setData(new byte[]{1, 2, 3});
        new BosPrintBusinessServiceImpl().saveTplResources("lbr-ie-1", Collections.singletonList(picture));
        LibraryDesignMetadata meta = new LibraryDesignMetadata();
        meta.setId("lbr-ie-1");
        meta.setNumber("demo_lbr_ie");
        meta.setlName(new LocaleString("库模板"));
        meta.setGroupId(32L);
        meta.setPicture(String.valueOf(picture.getRcId()));
        meta.setPaperdirection("B");
        meta.setData("{\"type\":\"PrintMetadata\",\"id\":\"lbr-ie-1\",\"name\":{\"zh_CN\":\"库模板\"},"
                + "\"paper\":{\"type\":\"Paper\",\"id\":\"lbr-ie-1\",\"key\":\"demo_lbr_ie\",\"name\":\"库模板\",\"paperDirection\":\"vertical\"},\"pages\":[]}");
        new LibraryTplService().save(meta);

        ListShowParameter param = new ListShowParameter();
        param.setFormId("bos_printtpl_lbr");
        param.setBillFormId("bos_printtpl_lbr");
        ListView list = new ListView(param, new FormDataModel(EntityMetadataCache.getDataEntityType("bos_printtpl_lbr")));
        list.addControl(new Toolbar("toolbarap"));
        list.addControl(new TreeView("treeview"));
        list.addPlugin(new PrintTplLibraryListPlugin());
        ((TreeView) list.getControl("treeview")).treeNodeClick("root", "32");
        ((BillList) list.getControl("billlistap")).setSelectedRows(
                new ListSelectedRowCollection(Collections.singletonList(new ListSelectedRow("lbr-ie-1"))));
        ((Toolbar) list.getControl("toolbarap")).itemClick("tblexport", null);
        assertEquals(1, list.openedUrls.size(), String.valueOf(list.notifications));

        DB.execute(DBRoute.base, "delete from t_svc_printtpl_l where fid = ?", new Object[]{"lbr-ie-1"});
        DB.execute(DBRoute.base, "delete from t_svc_printtpl where fid = ?", new Object[]{"lbr-ie-1"});
        Map<String, Object> result;
        try (InputStream zip = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(list.openedUrls.get(0))) {
            result = new LibraryTplImpExp().doImport(zip);
        }
        assertEquals(Collections.emptyList(), result.get("message"));
        assertEquals(1, result.get("success"));
        DynamicObject row = QueryServiceHelper.queryOne("bos_printtpl_lbr", "number,name,groupid",
                new QFilter[]{new QFilter("id", "=", "lbr-ie-1")});
        assertEquals("demo_lbr_ie", row.getString("number"));
        assertEquals(32L, row.getLong("groupid"));
        int pictures = DB.query(DBRoute.base, "select count(*) from t_svc_printresource where fid = ?",
                new Object[]{picture.getRcId()}, rs -> rs.next() ? rs.getInt(1) : 0);
        assertEquals(1, pictures);
    }
}
