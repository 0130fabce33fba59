/*
 * Checks that savePrintCondition replaces the condition for a bill instead of adding one. After
 * two saves for bill-1 and demo_cond_bill, reading by bill id or by bill number gives the same
 * row, holding the second JSON.
 */
package kd.bos.print.business.scheme.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class PrintConditionDaoTest {

    @Test
    void savingAgainForTheSameBillNumberReplacesTheStoredCondition() {
        PrintConditionDao.savePrintCondition("bill-1", "demo_cond_bill", "{\"filterRow\":[]}");
        PrintConditionDao.savePrintCondition("bill-1", "demo_cond_bill", "{\"filterRow\":[{\"fieldName\":\"billstatus\"}]}");

        Map<String, Object> byId = PrintConditionDao.getPrintConditionByBillId("bill-1");
        Map<String, Object> byNumber = PrintConditionDao.getPrintConditionByBillNumber("demo_cond_bill");

        assertEquals("{\"filterRow\":[{\"fieldName\":\"billstatus\"}]}", byId.get("condition"));
        // Equal ids from the two lookups show that both reads reach the one stored row.
        assertEquals(byId.get("id"), byNumber.get("id"));
        assertEquals("demo_cond_bill", byId.get("billNumber"));
    }
}
