/*
 * Tests how loadDataSource builds the designer's data-source tree for an entity design id plus
 * referenced bills. Each reference is a map with an entityId and a localized alias. A missing
 * reference does not throw: it marks the passed OpResult as failed, adds a message naming the
 * alias, and the tree is still returned. LibraryTplService's loadDataSource is checked alongside
 * for its single-node result.
 */
package kd.bos.print.business.metedata.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.print.business.designer.OpResult;

class PrintTplServiceDataSourceTest {

    /**
     * Builds a reference map in the shape loadDataSource reads: the entity design id, plus an
     * alias map holding only a zh_CN value.
     */
    private static Map<String, Object> ref(String entityId, String alias) {
        Map<String, Object> ref = new HashMap<>();
        ref.put("entityId", entityId);
        Map<String, Object> names = new HashMap<>();
        names.put("zh_CN", alias);
        ref.put("alias", names);
        return ref;
    }

    /** The designer's tree for the sample bill: system fields, the bill, the referenced bills that exist, and a message for one that does not. */
    @Test
    void designerTreeOfTheSampleBillAddsReferencedBillsAndNamesAMissingOne() {
        // Only ds_ref_quote is registered, under demo_salesquote. ds_ref_gone has no row, which
        // produces the missing-bill message.
        DB.execute(DBRoute.meta, "merge into T_META_ENTITYDESIGN (FID, FNUMBER) key (FID) values (?, ?)",
                new Object[] { "ds_ref_quote", "demo_salesquote" });
        OpResult opResult = new OpResult();

        List<Map> tree = new PrintTplService().loadDataSource("demo_salesorder_e",
                Arrays.<Map>asList(ref("ds_ref_quote", "报价单"), ref("ds_ref_gone", "旧单据")), null, opResult);

        // Each tree node keeps its identifier under "Key" with a capital K.
        List<Object> keys = new ArrayList<>();
        for (Map ds : tree) {
            keys.add(ds.get("Key"));
        }
        // Index 0 holds the system fields and index 1 the bill itself. The existing referenced
        // bill is expected to be the last node.
        assertEquals("demo_salesorder", keys.get(1));
        assertEquals("demo_salesquote", keys.get(keys.size() - 1));
        assertFalse(opResult.isSuccess());
        // The message quotes the alias 旧单据, not the entity id.
        assertEquals(Arrays.asList("引入数据源“旧单据”不存在。"), opResult.getErrMsg());
        // The library service, given null references, yields exactly one node.
        assertEquals(1, new LibraryTplService().loadDataSource("demo_salesorder_e", null, null, new OpResult()).size());
    }
}
