/*
 * Tests that MainDataVisitor walks bills in the order of their pks and hands back entry rows
 * sorted by a grid's sort fields. The tests also check that fast mode, with a plug-in capping
 * entry rows, refuses a bill whose pk is given as text. The Provider builds bill rows in memory
 * from the data source's sort pks, so the first test needs no database. The second test writes
 * entry rows to the sys database and removes them afterwards. Both tests build their visitor
 * through the visitor helpers, which install an ExecuteContext first.
 */
package kd.bos.print.core.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.prop.SortField;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.plugin.AbstractPrintSeniorPlugin;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.DataVisitorEvent;

class MainDataVisitorTest {

    private static final String FORM = "demo_salesorder";
    /**
     * Serves both as the entry data source's name and as the key under which each bill row stores
     * its entry rows.
     */
    private static final String ENTRY = "demo_salesorder.entryentity";

    /** Rows of the bills asked for, in the order of the data source's sort pks. */
    private static class Provider implements IPrintDataProvider {
        /**
         * Gives every bill the same four entry rows, in the unsorted order 2, none, 5, 3, so that
         * any ordering seen by the test comes from the sort fields.
         */
        @Override
        public List<DataRowSet> getData(PrtDataSource dataSource) {
            List<DataRowSet> rows = new ArrayList<>();
            for (Object pk : ((MainDataSource) dataSource).getSortPKIds()) {
                DataRowSet row = new DataRowSet();
                row.put("id", new TextField(pk.toString()));
                row.put("billno", new TextField("SO-" + pk));
                List<DataRowSet> entries = new ArrayList<>();
                for (String qty : new String[] {"2", "", "5", "3"}) {
                    DataRowSet entry = new DataRowSet();
                    // A row whose qty string is empty gets no qty field at all.
                    if (!qty.isEmpty()) {
                        entry.put("qty", new DecimalField(new BigDecimal(qty)));
                    }
                    entries.add(entry);
                }
                row.put(ENTRY, new CollectionField(entries));
                rows.add(row);
            }
            return rows;
        }

        /**
         * The remaining interface methods store nothing and return null.
         */
        @Override public void setPluginProxy(PrintPluginProxy pluginProxy) { }
        @Override public PrintPluginProxy getPluginProxy() { return null; }
        @Override public byte[] getImageByte(String imageId) { return null; }
        @Override public void setInteFormatId(Long inteFormatId) { }
    }

    /** A template plug-in that allows at most two entry rows per bill. */
    public static class TwoEntriesPlugin extends AbstractPrintSeniorPlugin {
        @Override
        public void beforeInitDataVisitor(DataVisitorEvent evt) {
            evt.setMaxEntrySize(2);
        }
    }

    private MainDataVisitor visitor(Object... pks) {
        return visitor(new ExecuteContext(), pks);
    }

    private MainDataVisitor visitor(ExecuteContext context, Object... pks) {
        // The context is set before the data sources and visitor are built, so a caller's
        // fast-mode flag and plug-ins are already in place.
        ExecuteContext.set(context);
        MainDataSource main = new MainDataSource(FORM, DsType.MAIN, FORM);
        PrtDataSource entry = new PrtDataSource(ENTRY, DsType.ENTRY);
        SortField byQty = new SortField();
        byQty.setDataSource(ENTRY);
        byQty.setBindField("qty");
        byQty.setOrderBy("desc");
        // The sort fields are registered under grid key grid1, so only a lookup naming grid1 gets
        // the descending-by-qty order.
        entry.setSortFields("grid1", Collections.singletonList(byQty));
        main.addChildDs(entry);
        MainDataVisitor visitor = new MainDataVisitor(main);
        visitor.setDelegate(new Provider());
        visitor.setPkIds(Arrays.asList(pks));
        return visitor;
    }

    @Test
    void visitsEachBillOnceWithItsEntryRowsSortedByTheGridsSortFields() {
        // The pks are 7 then 3, so the expected output shows that bills follow the given order
        // rather than numeric order.
        MainDataVisitor visitor = visitor(7L, 3L);
        List<String> visited = new ArrayList<>();
        while (visitor.hasNext()) {
            StringBuilder qtys = new StringBuilder();
            PdIterator<DataRowSet> it = visitor.getCollectionField(ENTRY, "grid1").iterator();
            while (it.hasNext()) {
                qtys.append(it.getField("qty").getValue()).append(' ');
                it.next();
            }
            visited.add(visitor.getField("billno").getValue() + ": " + qtys.toString().trim());
            visitor.next();
        }
        // bills in pk order; entry rows descending by qty, the row without qty last
        assertEquals(Arrays.asList("SO-7: 5 3 2", "SO-3: 5 3 2"), visited);
    }

    @Test
    void fastModeRefusesABillOverTheEntryLimitWhenItsPkComesAsText() {
        DBRoute route = DBRoute.of("sys");
        // Clears any earlier rows for bill 9101 so the test always starts with exactly three entry
        // rows, one more than the plug-in's limit of two.
        DB.execute(route, "delete from t_demo_salesorderentry where fid = 9101");
        for (long entryId = 9101001; entryId <= 9101003; entryId++) {
            DB.execute(route, "insert into t_demo_salesorderentry (fentryid, fid) values (?, 9101)", new Object[] {entryId});
        }
        try {
            ExecuteContext context = new ExecuteContext();
            context.setRunFast(true);
            Map<String, Object> plugin = new HashMap<>();
            // The plug-in is named by class name in a map, the form the PrintPluginProxy
            // constructor takes.
            plugin.put("className", TwoEntriesPlugin.class.getName());
            context.setPluginProxy(new PrintPluginProxy(Collections.singletonList(plugin)));

            // The pk goes in as the string 9101, not as a Long.
            MainDataVisitor visitor = visitor(context, "9101");

            // The refusal is expected on the first hasNext call, before any bill row is read.
            assertThrows(PrintException.class, visitor::hasNext);
        } finally {
            // Runs even when the assertion fails, so the inserted rows never outlive the test.
            DB.execute(route, "delete from t_demo_salesorderentry where fid = 9101");
        }
    }
}
