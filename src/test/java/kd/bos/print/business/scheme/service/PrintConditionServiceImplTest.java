/*
 * Tests how sales-order bills are grouped under print templates by the print conditions saved for
 * their form. Before each test three bills are written (14001 and 14002 with status C, 14003 with
 * status A), along with three templates: two for the current org and one for org 999. After each
 * test the org-isolation property and all condition, template-info and bill rows are removed,
 * including the bills loaded from the JSON sample. Each test saves a list of condition items
 * through conditions() and then compares the matched template-to-ids map, or the print jobs, with
 * the bills' statuses.
 */
package kd.bos.print.business.scheme.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.condition.PrintConditionUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormConfig;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.print.PrintJob;
import kd.bos.print.business.scheme.dao.PrintConditionDao;

/** Bills matched to templates by the print conditions stored for their form, reached by name from PrintConditionUtils. */
class PrintConditionServiceImplTest {

    private static final String BILL = "demo_salesorder";

    /**
     * Ids loaded from the JSON sample; cleanUp deletes them one by one because they are not among
     * the three fixed ids.
     */
    private final List<Object> sampleIds = new ArrayList<>();

    @BeforeEach
    void bills() {
        bill(14001L, "C");
        bill(14002L, "C");
        bill(14003L, "A");
        template(14101L, "j14_t1", RequestContext.get().getOrgId());
        template(14102L, "j14_t2", RequestContext.get().getOrgId());
        // This template belongs to org 999, not the current org, so the test that sets
        // PRINT_TPL_ORG_ISOLATED expects it to be left out.
        template(14103L, "j14_t3", 999L);
    }

    @AfterEach
    void cleanUp() {
        // Cleared so that later tests run without org isolation, whatever their order.
        System.clearProperty("PRINT_TPL_ORG_ISOLATED");
        DB.execute(DBRoute.basedata, "delete from t_bas_printcondition where fbillnumber = ?", new Object[] { BILL });
        DB.execute(DBRoute.basedata, "delete from t_bas_printtplinfo where fid in (14101, 14102, 14103)");
        DB.execute(DBRoute.basedata, "delete from t_demo_salesorder where fid in (14001, 14002, 14003)");
        // One delete per sample id, so the list must keep every id that the JSON test merged.
        for (Object id : sampleIds) {
            DB.execute(DBRoute.basedata, "delete from t_demo_salesorder where fid = ?", new Object[] { id });
        }
    }

    @Test
    void printingBillsBuildsOneJobPerTemplate() {
        // Bills 14001 and 14002 have status C and go to j14_t1, and 14003 has status A and goes to
        // j14_t2, so two jobs are expected.
        conditions(item(true, 1, "j14_t1", "C"), item(true, 1, "j14_t2", "A"));
        BillShowParameter param = new BillShowParameter();
        param.setFormId(BILL);
        FormConfig config = new FormConfig();
        config.setEntityTypeId(BILL);
        config.setCaption(new LocaleString("销售订单"));
        param.setFormConfig(config);
        // The view needs a form id, an entity type and a data model for the bill entity before
        // newPrintCondition can use it.
        BillView view = new BillView(param, new FormDataModel(EntityMetadataCache.getDataEntityType(BILL)));

        Tuple<Integer, List<PrintJob>> result = PrintConditionUtils.newPrintCondition(view, BILL, "printpreview",
                Arrays.<Object>asList(14001L, 14002L, 14003L), "", false);

        assertEquals(1, (int) result.item1);
        assertEquals(2, result.item2.size());
        // The jobs are expected in the order of the condition items, and each job keeps the bill
        // ids in the order they were passed.
        assertEquals("j14_t1", result.item2.get(0).getTemplateId());
        assertEquals("[14001, 14002]", result.item2.get(0).getBillIds().toString());
        assertEquals("j14_t2", result.item2.get(1).getTemplateId());
        assertEquals("[14003]", result.item2.get(1).getBillIds().toString());
    }

    @Test
    void billsMatchingNoConditionGoToTheOtherTemplate() {
        // The type-2 item has an empty condition, so it takes every bill the type-1 item does not
        // match: 14001 (C) goes to j14_t1 and 14003 (A) goes to j14_t2.
        conditions(item(true, 1, "j14_t1", "C"), item(true, 2, "j14_t2", null));

        Map<Object, List<Object>> matched = PrintConditionUtils.getMatchIdsWithTemplate(BILL, Arrays.<Object>asList(14001L, 14003L));

        Map<Object, List<Object>> expected = new HashMap<>();
        expected.put("j14_t1", Collections.<Object>singletonList(14001L));
        expected.put("j14_t2", Collections.<Object>singletonList(14003L));
        assertEquals(expected, matched);
    }

    @Test
    void aFormWithoutConditionsMatchesNoTemplate() {
        // No condition row exists for the form here, and the result is expected to be an empty map
        // rather than null.
        assertEquals(Collections.emptyMap(), new PrintConditionServiceImpl().getMatchIdsWithTemplate(BILL, Arrays.<Object>asList(14001L)));
    }

    @Test
    void disabledItemsAndTemplatesWithoutPermissionAreLeftOut() {
        // Turns on org isolation so that templates of other orgs count as lacking permission.
        System.setProperty("PRINT_TPL_ORG_ISOLATED", "true");
        // The j14_t1 item is disabled and j14_t3 belongs to org 999, so only the type-2 fallback
        // j14_t2 is left; it takes both bills, even 14001 with status C.
        conditions(item(false, 1, "j14_t1", "C"), item(true, 1, "j14_t3", "C"), item(true, 2, "j14_t2", null));

        Map<Object, List<Object>> matched = PrintConditionUtils.getMatchIdsWithTemplate(BILL, Arrays.<Object>asList(14001L, 14003L));

        assertEquals(Collections.singletonMap("j14_t2", Arrays.<Object>asList(14001L, 14003L)), matched);
    }

    @Test
    void theExampleBillsHandedOverAsJsonMatchTheirTemplates() throws Exception {
        // The sample is read from the classpath as UTF-8 text; each entry is expected to carry an
        // "id" and a "billstatus".
        JSONArray sample = JSON.parseArray(new String(Files.readAllBytes(Paths.get(getClass()
                .getResource("/kd/bos/print/example/salesorder-bills.json").toURI())), StandardCharsets.UTF_8));
        for (int i = 0; i < sample.size(); i++) {
            JSONObject bill = sample.getJSONObject(i);
            bill(bill.getLongValue("id"), bill.getString("billstatus"));
            sampleIds.add(bill.getLongValue("id"));
        }
        conditions(item(true, 1, "j14_t1", "C"), item(true, 2, "j14_t2", null));

        // the ids as the print operation reads them from its "printPkIds" option (JSON)
        Map<Object, List<Object>> matched = PrintConditionUtils.getMatchIdsWithTemplate(BILL,
                SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(sampleIds), Object.class));

        Map<Object, List<Object>> expected = new HashMap<>();
        // These expectations hold only if the first sample bill has status C and the second and
        // third do not.
        expected.put("j14_t1", sampleIds.subList(0, 1));
        expected.put("j14_t2", sampleIds.subList(1, 3));
        assertEquals(expected, matched);
    }

    /**
     * All items are joined into one JSON array and saved under form "j14_form" for the bill
     * entity.
     */
    private static void conditions(String... items) {
        PrintConditionDao.savePrintCondition("j14_form", BILL, "[" + String.join(",", items) + "]");
    }

    /**
     * filtercondition is itself JSON embedded as a string, so its quotes are escaped as \" inside
     * the item. For example, item(true, 1, "j14_t1", "C") gives
     * {"enable":true,"filtertype":1,"filtername":"f1","filtercondition":"{\"filterRow\":[{\"fieldName\":\"billstatus\",\"compareType\":\"=\",\"value\":[\"C\"]}]}","filtertemplateid":"j14_t1"}.
     * A null status gives an empty condition.
     */
    private static String item(boolean enable, int type, String templateId, String billStatus) {
        String condition = billStatus == null ? ""
                : "{\\\"filterRow\\\":[{\\\"fieldName\\\":\\\"billstatus\\\",\\\"compareType\\\":\\\"=\\\",\\\"value\\\":[\\\"" + billStatus + "\\\"]}]}";
        return "{\"enable\":" + enable + ",\"filtertype\":" + type + ",\"filtername\":\"f" + type
                + "\",\"filtercondition\":\"" + condition + "\",\"filtertemplateid\":\"" + templateId + "\"}";
    }

    /**
     * The merge is keyed on fid, so writing an id again updates the row instead of failing; the
     * bill number becomes "SO-" plus the id.
     */
    private static void bill(long id, String status) {
        DB.execute(DBRoute.basedata, "merge into t_demo_salesorder (fid, fbillno, fbillstatus) key (fid) values (?, ?, ?)",
                new Object[] { id, "SO-" + id, status });
    }

    /**
     * Writes the template metadata, whose fid is the metaId and which carries the org, and a
     * template-info row that points at it through fprinttplid and is enabled with "1".
     */
    private static void template(long id, String metaId, long orgId) {
        DB.execute(DBRoute.basedata, "merge into t_svc_printmeta (fid, fnumber, fbillformid, ftype, forgid) key (fid)"
                + " values (?, ?, ?, ?, ?)", new Object[] { metaId, metaId, BILL, "B", orgId });
        DB.execute(DBRoute.basedata, "merge into t_bas_printtplinfo (fid, fprinttplid, fbillformid, fnumber, ftype, fenable)"
                + " key (fid) values (?, ?, ?, ?, ?, ?)", new Object[] { id, metaId, BILL, metaId, "B", "1" });
    }
}
