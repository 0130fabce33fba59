/*
 * Exercises the two save-as builders, which copy a print template onto another form. Each test
 * parses a template JSON with PrintMetadataUtil and hands it to TplSaveAsBuilder or
 * TplSaveAsCleanAllBuilder, together with two entity ids, two form numbers, an alias text, a new
 * key and a localized name. It then checks the map that build() returns. TplSaveAsBuilder rebinds
 * only some fields, while the clean-all builder clears every binding. The first two tests register
 * sa_target_e as the entity design of demo_salesquote before building. The merge is keyed on FID,
 * so reruns update that row instead of failing.
 */
package kd.bos.print.business.designer.tplcopy.builder.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.service.PrintTplService;

class TplSaveAsBuilderTest {

    /**
     * One page holding two Text controls on paper p1, bound to the amount and customer fields of
     * the demo_salesorder main data source. The assertions below read them by position, so amount
     * must stay at index 0 and customer at index 1.
     */
    private static final String TPL = "{\"type\":\"PrintMetadata\",\"id\":\"tpl-sa\",\"key\":\"demo_tpl_sa\",\"formId\":\"demo_salesorder\","
            + "\"paper\":{\"type\":\"Paper\",\"id\":\"p1\",\"key\":\"demo_tpl_sa\",\"name\":\"Order\"},\"pages\":[["
            + text("t1", "amount") + "," + text("t2", "customer") + "]]}";

    /**
     * The field key goes into bindField, the zh_CN bindText and the bracketed viewText. parentId
     * is fixed to p1 so that each control sits on the paper declared in TPL.
     */
    private static String text(String id, String field) {
        return "{\"type\":\"Text\",\"id\":\"" + id + "\",\"parentId\":\"p1\",\"dataSource\":\"demo_salesorder\","
                + "\"bindField\":\"" + field + "\",\"dsType\":\"Main\",\"bindText\":{\"zh_CN\":\"销售订单." + field + "\"},"
                + "\"viewText\":\"[" + field + "]\"}";
    }

    /**
     * The copy's localized name carries only a zh_CN value; every builder call takes it as its
     * last argument.
     */
    private static OrmLocaleValue name() {
        OrmLocaleValue name = new OrmLocaleValue();
        name.put("zh_CN", "副本");
        return name;
    }

    @Test
    void saveAsKeepsFieldsTheTargetFormHasAndClearsTheOthers() {
        DB.execute(DBRoute.meta, "merge into T_META_ENTITYDESIGN (FID, FNUMBER) key (FID) values (?, ?)",
                new Object[] { "sa_target_e", "demo_salesquote" });

        // sa_target_e is the entity design id registered just above for demo_salesquote. The last
        // two arguments are the copy's key and its name.
        Map result = new TplSaveAsBuilder(new PrintTplService(), "demo_salesorder_e", "sa_target_e", "demo_salesorder",
                "demo_salesquote", "报价单", PrintMetadataUtil.parseMetadata(TPL), "demo_tpl_sa_copy", name()).build();

        // pages is a list of pages, and each page is a list of control maps, so get(0) is the
        // first page's controls in template order.
        List<Map> page = (List<Map>) ((List) result.get("pages")).get(0);
        // The test name says the amount field is one the target form lacks. Its bindField and
        // dataSource are expected to become empty strings rather than to be removed from the map.
        assertEquals("", page.get(0).get("bindField"));
        assertEquals("", page.get(0).get("dataSource"));
        // The customer field keeps its bindField, but its dataSource moves from demo_salesorder to
        // the target form number.
        assertEquals("customer", page.get(1).get("bindField"));
        assertEquals("demo_salesquote", page.get(1).get("dataSource"));
        // The rebuilt zh_CN bindText is expected to start with the alias passed to the builder,
        // 报价单, in place of the 销售订单 prefix that text() wrote.
        assertEquals("报价单.客户", ((Map) page.get(1).get("bindText")).get("zh_CN"));
        assertEquals("demo_tpl_sa_copy", result.get("key"));
        assertEquals("demo_salesquote", result.get("formId"));
    }

    @Test
    void saveAsOfTheSampleTemplateRebindsItsTexts() throws Exception {
        DB.execute(DBRoute.meta, "merge into T_META_ENTITYDESIGN (FID, FNUMBER) key (FID) values (?, ?)",
                new Object[] { "sa_target_e", "demo_salesquote" });
        // The sample template is read from the classpath as UTF-8. If the resource is missing,
        // getResource returns null and toURI throws a NullPointerException.
        String sample = new String(Files.readAllBytes(Paths.get(getClass().getResource(
                "/kd/bos/print/example/salesorder-template.json").toURI())), StandardCharsets.UTF_8);

        Map result = new TplSaveAsBuilder(new PrintTplService(), "demo_salesorder_e", "sa_target_e", "demo_salesorder",
                "demo_salesquote", "报价单", PrintMetadataUtil.parseMetadata(sample), "demo_tpl_sa_sample", name()).build();

        // The control at index 5 on the sample's first page is expected to have the id customer,
        // so the assertions depend on the sample's control order.
        Map customer = ((List<Map>) ((List) result.get("pages")).get(0)).get(5);
        assertEquals("customer", customer.get("id"));
        assertEquals("报价单.客户", ((Map) customer.get("bindText")).get("zh_CN"));
        // The viewText is expected to be an expression on the caption rather than the bracketed
        // field key.
        assertEquals("=$客户", customer.get("viewText"));
    }

    @Test
    void saveAsCleanAllClearsEveryBinding() {
        // Nothing registers the target entity here, and the alias is plain "target"; the clean-all
        // path is expected to clear every binding regardless.
        Map result = new TplSaveAsCleanAllBuilder(new PrintTplService(), "demo_salesorder_e", "sa_target_e", "demo_salesorder",
                "demo_salesquote", "target", PrintMetadataUtil.parseMetadata(TPL), "demo_tpl_sa_all", name()).build();

        List<Map> page = (List<Map>) ((List) result.get("pages")).get(0);
        // Each control on the page must end with empty bindField, dataSource and viewText strings.
        for (Map text : page) {
            assertEquals("", text.get("bindField"));
            assertEquals("", text.get("dataSource"));
            assertEquals("", text.get("viewText"));
        }
        assertEquals("demo_tpl_sa_all", result.get("key"));
        assertEquals("demo_salesquote", result.get("formId"));
    }

    @Test
    void saveAsCleanAllOfATemplateWithoutPagesStillTakesTheNewKeyAndForm() {
        // indexOf finds the first "pages" key, which comes right after the paper object, because
        // the Text controls contain no such key. The substring keeps everything up to it, then
        // appends an empty page list and the closing brace.
        String noPages = TPL.substring(0, TPL.indexOf("\"pages\"")) + "\"pages\":[]}";

        Map result = new TplSaveAsCleanAllBuilder(new PrintTplService(), "demo_salesorder_e", "sa_target_e", "demo_salesorder",
                "demo_salesquote", "target", PrintMetadataUtil.parseMetadata(noPages), "demo_tpl_sa_none", name()).build();

        assertEquals("demo_tpl_sa_none", result.get("key"));
        assertEquals("demo_salesquote", result.get("formId"));
        // Even with no controls, entityId takes the target entity id sa_target_e.
        assertEquals("sa_target_e", result.get("entityId"));
    }
}
