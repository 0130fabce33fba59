/*
 * Covers PrintTplImpExp for bill print templates. The first test is an export and import round
 * trip through the temp file cache. The other three are refusals, each reported in the result's
 * message list rather than thrown. Those tests build import zips by hand: xml marshals a
 * PrintTplMetaXml that holds template JSON using JAXB, and zip wraps the bytes in a single entry.
 * The result map is read through its count, success and message keys.
 */
package kd.bos.print.business.metedata.service.migrate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXB;

import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.bean.PrintTplMetaXml;
import kd.bos.print.business.metedata.service.PrintTplService;
import kd.bos.print.business.scheme.dao.PrintConditionDao;

class PrintTplImpExpTest {

    /**
     * A template with id tpl-ie-1, form demo_salesorder and paper key demo_tpl_ie. The refusal
     * tests derive their own templates from it by string replacement.
     */
    private static final String DATA = "{\"type\":\"PrintMetadata\",\"id\":\"tpl-ie-1\",\"formId\":\"demo_salesorder\","
            + "\"name\":{\"zh_CN\":\"导出模板\"},"
            + "\"paper\":{\"type\":\"Paper\",\"id\":\"p1\",\"key\":\"demo_tpl_ie\",\"name\":\"导出模板\"},"
            + "\"pages\":[[{\"type\":\"Text\",\"id\":\"t1\",\"parentId\":\"p1\",\"name\":\"Amount\"}]]}";

    @Test
    void exportedZipImportsAgainIntoTheTemplateTables() throws Exception {
        DesignMetadata meta = new DesignMetadata();
        meta.setId("tpl-ie-1");
        meta.setNumber("demo_tpl_ie");
        meta.setFormId("demo_salesorder");
        meta.setData(DATA);
        LocaleString name = new LocaleString();
        name.put("zh_CN", "导出模板");
        meta.setlName(name);
        new PrintTplService().save(meta);

        PrintTplImpExp impExp = new PrintTplImpExp();
        // doExport returns the temp file cache URL of the zip, which the import reads back below.
        String url = impExp.doExport(Collections.singletonList("tpl-ie-1"), 5000);

        // The localized rows are deleted first, because their subquery finds the fids through
        // t_bas_printtplinfo, whose rows are deleted next.
        DB.execute(DBRoute.basedata, "delete from t_bas_printtplinfo_l where fid in (select fid from t_bas_printtplinfo where fprinttplid = ?)", new Object[]{"tpl-ie-1"});
        DB.execute(DBRoute.basedata, "delete from t_bas_printtplinfo where fprinttplid = ?", new Object[]{"tpl-ie-1"});
        DB.execute(DBRoute.basedata, "delete from t_svc_printmeta_l where fid = ?", new Object[]{"tpl-ie-1"});
        DB.execute(DBRoute.basedata, "delete from t_svc_printmeta where fid = ?", new Object[]{"tpl-ie-1"});

        Map<String, Object> result;
        try (InputStream zip = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)) {
            result = impExp.doImport(zip);
        }
        assertEquals(Collections.emptyList(), result.get("message"));
        // count is the number of templates found in the zip, and success is how many were stored.
        assertEquals(1, result.get("count"));
        assertEquals(1, result.get("success"));

        // The managed row must be restored with the template's number and zh_CN name.
        List<Map<String, Object>> managed = PrintConditionDao.getPrintTemplateById(Collections.singletonList("tpl-ie-1"));
        assertEquals(1, managed.size());
        assertEquals("demo_tpl_ie", managed.get(0).get("number"));
        assertEquals("导出模板", managed.get(0).get("name"));
    }

    @Test
    void templateOfAMissingEntityIsRefusedWithItsMessage() throws Exception {
        // demo_salesorder is replaced only in formId; the paper key demo_tpl_ie does not contain
        // it. That key then becomes demo_tpl_ie2, which the message quotes.
        String data = DATA.replace("tpl-ie-1", "tpl-ie-2").replace("demo_salesorder", "demo_nosuchentity").replace("demo_tpl_ie", "demo_tpl_ie2");
        Map<String, Object> result = new PrintTplImpExp().doImport(zip("a.xml", xml(data)));
        assertEquals(0, result.get("success"));
        // The message names the refused template by its paper key, demo_tpl_ie2.
        assertEquals(Collections.singletonList("“demo_tpl_ie2”导入失败:打印模板绑定的主实体不存在，请检查。"), result.get("message"));
    }

    @Test
    void systemPresetTemplateIsRefusedWithItsMessage() throws Exception {
        // A stored row for the same id with ftpltype "1" makes the import refuse the template.
        DB.execute(DBRoute.basedata, "insert into t_svc_printmeta (fid, fnumber, ftpltype) values (?, ?, ?)", new Object[]{"tpl-ie-3", "demo_tpl_ie3", "1"});
        String data = DATA.replace("tpl-ie-1", "tpl-ie-3").replace("demo_tpl_ie", "demo_tpl_ie3");
        Map<String, Object> result = new PrintTplImpExp().doImport(zip("a.xml", xml(data)));
        assertEquals(0, result.get("success"));
        assertEquals(Collections.singletonList("系统预制模板不允许导入。"), result.get("message"));
    }

    @Test
    void oldTemplateIsRefusedWithItsMessageOnce() throws Exception {
        // Two one-byte entries, old.dym and old.dymx. The expected count of 1 and the single
        // message mean the pair is treated as one template.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : new String[]{"old.dym", "old.dymx"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(new byte[]{1});
                out.closeEntry();
            }
        }
        Map<String, Object> result = new PrintTplImpExp().doImport(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(1, result.get("count"));
        assertEquals(Collections.singletonList("旧模版不支持导入。"), result.get("message"));
    }

    /**
     * Marshals the given JSON into the XML form of PrintTplMetaXml that the import reads from a
     * zip entry.
     */
    private static byte[] xml(String data) {
        PrintTplMetaXml metaXml = new PrintTplMetaXml();
        metaXml.setData(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JAXB.marshal(metaXml, out);
        return out.toByteArray();
    }

    /**
     * Closing the ZipOutputStream before toByteArray writes the zip's central directory; without
     * that, the stream could not be read as a zip.
     */
    private static InputStream zip(String name, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content);
            out.closeEntry();
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }
}
