package kd.bos.print.core.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.prop.SortField;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.PrintPluginProxy;

class MainDataVisitorTest {

    private static final String FORM = "demo_salesorder";
    /**
     * This data source name is also the row key under which the provider stores the entry
     * collection.
     */
    private static final String ENTRY = "demo_salesorder.entryentity";

    /** Rows of the bills asked for, in the order of the data source's sort pks. */
    private static class Provider implements IPrintDataProvider {
        @Override
        public List<DataRowSet> getData(PrtDataSource dataSource) {
            List<DataRowSet> rows = new ArrayList<>();
            for (Object pk : ((MainDataSource) dataSource).getSortPKIds()) {
                DataRowSet row = new DataRowSet();
                row.put("id", new TextField(pk.toString()));
                row.put("billno", new TextField("SO-" + pk));
                List<DataRowSet> entries = new ArrayList<>();
                // The empty string leaves qty unset on that row, so sorting must place a row with
                // no value.
                for (String qty : new String[] {"2", "", "5", "3"}) {
                    DataRowSet entry = new DataRowSet();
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

        @Override public void setPluginProxy(PrintPluginProxy pluginProxy) { }
        @Override public PrintPluginProxy getPluginProxy() { return null; }
        @Override public byte[] getImageByte(String imageId) { return null; }
        @Override public void setInteFormatId(Long inteFormatId) { }
    }

    /**
     * A new ExecuteContext is set on every call, so each visitor starts from its own context.
     */
    private MainDataVisitor visitor(Object... pks) {
        ExecuteContext.set(new ExecuteContext());
        MainDataSource main = new MainDataSource(FORM, DsType.MAIN, FORM);
        PrtDataSource entry = new PrtDataSource(ENTRY, DsType.ENTRY);
        SortField byQty = new SortField();
        byQty.setDataSource(ENTRY);
        byQty.setBindField("qty");
        byQty.setOrderBy("desc");
        // Sort fields are registered per grid key; getCollectionField must be asked with the same
        // "grid1" to get rows sorted.
        entry.setSortFields("grid1", Collections.singletonList(byQty));
        main.addChildDs(entry);
        MainDataVisitor visitor = new MainDataVisitor(main);
        visitor.setDelegate(new Provider());
        // Pks 7 then 3: the expected output keeps this order rather than ascending pk order.
        visitor.setPkIds(Arrays.asList(pks));
        return visitor;
    }

    @Test
    void visitsEachBillOnceWithItsEntryRowsSortedByTheGridsSortFields() {
        MainDataVisitor visitor = visitor(7L, 3L);
        List<String> visited = new ArrayList<>();
        while (visitor.hasNext()) {
            StringBuilder qtys = new StringBuilder();
            PdIterator<DataRowSet> it = visitor.getCollectionField(ENTRY, "grid1").iterator();
            while (it.hasNext()) {
                // getField reads the current row, so it is called before next().
                qtys.append(it.getField("qty").getValue()).append(' ');
                it.next();
            }
            visited.add(visitor.getField("billno").getValue() + ": " + qtys.toString().trim());
            visitor.next();
        }
        // bills in pk order; entry rows descending by qty, the row without qty last
        assertEquals(Arrays.asList("SO-7: 5 3 2", "SO-3: 5 3 2"), visited);
    }
}
