/*
 * Checks PrintDataProvider.getData on a main data source over saved sales orders. Bills come back
 * in the order of the sort ids, with field values converted for printing and their entry rows
 * attached as a collection field. Two bills are saved through the ORM, the bill type's English
 * name is merged into its locale table, and the context language is set to en_US before the read.
 * The context is replaced after the test so that language does not leak into others.
 */
package kd.bos.print.service.dataprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class PrintDataProviderTest {

    private static final String FORM = "demo_salesorder";
    private static final String ENTRY = FORM + ".entryentity";

    /**
     * Saves a bill of status C and bill type 1001 with the given amount and one entry row per
     * quantity, with material M-<qty>. Returns the primary key the save assigned.
     */
    private static Object saveBill(String billno, String amount, String... qtys) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(FORM);
        bill.set("billno", billno);
        bill.set("billstatus", "C");
        bill.set("billtype", 1001L);
        bill.set("bizdate", Timestamp.valueOf("2026-03-05 00:00:00"));
        bill.set("amount", new BigDecimal(amount));
        for (String qty : qtys) {
            DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
            entry.set("material", "M-" + qty);
            entry.set("qty", new BigDecimal(qty));
        }
        SaveServiceHelper.save(new DynamicObject[] {bill});
        return bill.getPkValue();
    }

    @AfterEach
    void resetContext() {
        ExecuteContext.set(new ExecuteContext());
    }

    @Test
    void billsAreReadInSortOrderWithConvertedFieldsAndTheirEntryRows() {
        Object first = saveBill("SO-001", "1234.5", "2", "3");
        Object second = saveBill("SO-002", "10", "7");
        MainDataSource main = new MainDataSource(FORM, DsType.MAIN, FORM);
        // billtype.name is a dotted path into the referenced bill type; the others are the bill's
        // own fields.
        for (String field : new String[] {"id", "billno", "amount", "billstatus", "billtype.name", "bizdate"}) {
            main.addField(field);
        }
        PrtDataSource entry = new PrtDataSource(ENTRY, DsType.ENTRY);
        entry.addField("material");
        entry.addField("qty");
        main.addChildDs(entry);
        // The sort ids list the second bill first, so SO-002 must come back first though it was
        // saved later.
        main.setSortPKIds(Arrays.asList(second, first));
        // The filter selects the two bills; the sort ids set their order.
        main.setQFilter(new QFilter("id", "in", Arrays.asList(first, second)));

        // the bill type's name in the print's language
        DB.execute(DBRoute.base, "MERGE INTO t_bas_billtype_l (fpkid, fid, flocaleid, fname) KEY (fpkid) VALUES (?, ?, ?, ?)",
                new Object[] {"1001_en", 1001L, "en_US", "Standard sales order"});
        ExecuteContext.get().setLang("en_US");

        List<DataRowSet> rows = new PrintDataProvider().getData(main);

        assertEquals(2, rows.size());
        assertEquals("SO-002", rows.get(0).getField("billno").getValue());
        DataRowSet bill = rows.get(1);
        DecimalField amount = (DecimalField) bill.getField("amount");
        assertEquals(0, new BigDecimal("1234.5").compareTo(amount.getValue()));
        // The value 1234.5 has one decimal, and the field reports scale 1.
        assertEquals(1, amount.getScale());
        // billstatus is stored as C but comes back as its display text.
        assertEquals("已审核", bill.getField("billstatus").getValue());
        // The name comes from the en_US row merged above, matching the context language.
        assertEquals("Standard sales order", bill.getField("billtype.name").getValue());
        // getShowValue formats the timestamp as a date without the time.
        assertEquals("2026-03-05", bill.getField("bizdate").getShowValue());
        CollectionField entries = bill.getCollectionField(ENTRY);
        // The second row is SO-001, saved with quantities 2 and 3, so it has two entry rows, the
        // second of material M-3.
        assertEquals(2, entries.size());
        assertEquals("M-3", entries.getValue().get(1).getField("material").getValue());
        assertTrue(entries.getValue().get(1).getField("qty") instanceof DecimalField);
    }
}
