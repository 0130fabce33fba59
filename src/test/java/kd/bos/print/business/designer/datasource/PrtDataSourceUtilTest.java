/*
 * Builds the designer's data-source tree for a bill and checks its shape: the system node comes
 * first, then the bill as the main source, whose items mix plain fields with the entry as a nested
 * data source. The test seeds the meta table with an entity design row, calls buildDataSource with
 * that row's id and finds nodes by their Key entries.
 */
package kd.bos.print.business.designer.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

class PrtDataSourceUtilTest {

    /** The designer's tree for a bill: system fields, then the bill with its head fields and its entry as a data source. */
    @Test
    void billTreeHasFieldsAndEntryNodes() {
        // A merge keyed on FID makes the seeding repeatable: a second run updates the row instead
        // of inserting a duplicate.
        DB.execute(DBRoute.meta, "merge into T_META_ENTITYDESIGN (FID, FNUMBER) key (FID) values (?, ?)",
                new Object[] { "ds_test_so", "demo_salesorder" });

        DataSourceInfo info = PrtDataSourceUtil.buildDataSource("ds_test_so");

        List<Map<String, Object>> dataSources = info.getDataSource();
        assertEquals(SystemDsBuilder.sysKey, dataSources.get(0).get("Key"));
        Map<String, Object> bill = dataSources.get(1);
        assertEquals("demo_salesorder", bill.get("Key"));
        assertEquals(DsType.Main, bill.get("DsType"));

        List<Map<String, Object>> items = (List<Map<String, Object>>) bill.get("Items");
        Map<String, Object> billno = find(items, "billno");
        assertEquals(Boolean.TRUE, billno.get("IsField"));

        Map<String, Object> entry = find(items, "entryentity");
        assertEquals(Boolean.TRUE, entry.get("IsDs"));
        assertEquals(DsType.Entry, entry.get("DsType"));
        Map<String, Object> qty = find((List<Map<String, Object>>) entry.get("Items"), "qty");
        assertEquals("Number", ((Map<?, ?>) qty.get("InitAttr")).get("TextFormat"));
        // Requires amount to be among the head items and absent from the entry's items.
        assertTrue(find(items, "amount") != null && find((List<Map<String, Object>>) entry.get("Items"), "amount") == null);
    }

    /**
     * Returns the first node whose Key equals the key, or null; a null result makes the next get
     * call throw a NullPointerException rather than fail an assertion.
     */
    private static Map<String, Object> find(List<Map<String, Object>> nodes, String key) {
        for (Map<String, Object> node : nodes) {
            if (key.equals(node.get("Key"))) {
                return node;
            }
        }
        return null;
    }
}
