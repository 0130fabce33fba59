/*
 * Runs one flat query for the head fields plus id, then one query per entry data source, and
 * attaches each entry query's rows to the head rows with the same id. The heads are sorted by the
 * main data source's sort keys and kept in a linked map keyed by the id's text, so the result
 * keeps that order and each entry query can find its bill. Only children of type ENTRY are read;
 * sub-entries are not queried here.
 */
package kd.bos.print.service.dataprovider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads bills through flat queries, for templates binding field paths the entity objects do not
 * offer: one query for the head fields, and per entry one query of "entry.field" columns, whose
 * result has a row per entry row, grouped back to the bills by their "id".
 */
public class QueryDataProvider extends BaseDataProvider {

    private static final long serialVersionUID = 1L;

    @Override
    protected List<DataRowSet> loadFormData(FormDataSource dataSource) {
        PrintDataHelper helper = new PrintDataHelper();
        List<String> fields = dataSource.getQueryField();
        List<String> columns = new ArrayList<>(fields);
        // The id column keys the heads and matches entry rows to them; it is added only when the
        // template does not bind it already, so the select list never names it twice.
        if (!columns.contains("id")) {
            columns.add("id");
        }
        DynamicObjectCollection heads = QueryServiceHelper.query(dataSource.getFormId(), String.join(",", columns),
                getFilters(dataSource));
        Map<String, DataRowSet> rowsById = new LinkedHashMap<>();
        // Sorting before the puts makes the linked map's order, and so the returned list, follow
        // the sort keys; a second head with the same id replaces the first one's row but keeps its
        // position.
        for (DynamicObject head : PrintDataProvider.sort(dataSource, heads.toArray(new DynamicObject[0]))) {
            rowsById.put(String.valueOf(head.get("id")), helper.toDataRowSet(head, fields));
        }
        for (PrtDataSource child : dataSource.getChildrenDs()) {
            if (child.getDsType() == DsType.ENTRY) {
                addEntryRows(dataSource, child, rowsById, helper);
            }
        }
        return new ArrayList<>(rowsById.values());
    }

    private void addEntryRows(FormDataSource dataSource, PrtDataSource entryDs, Map<String, DataRowSet> rowsById,
            PrintDataHelper helper) {
        EntityType entryType = dataSource.getEntityType(entryDs.getDsName());
        List<String> columns = new ArrayList<>();
        columns.add("id");
        // Entry fields are selected as "entryName.field", e.g. "entryentity.qty", and the flat
        // result holds each such dotted key as a property of its own.
        for (String field : entryDs.getQueryField()) {
            columns.add(entryType.getName() + "." + field);
        }
        Map<String, List<DataRowSet>> entriesById = new LinkedHashMap<>();
        for (DynamicObject flat : QueryServiceHelper.query(dataSource.getFormId(), String.join(",", columns),
                getFilters(dataSource))) {
            DataRowSet entryRow = new DataRowSet();
            // Reading by the dotted columns lets the helper find each whole dotted key on the flat
            // row; the loop below stores each value again under the bare field name the template
            // binds.
            DataRowSet read = helper.toDataRowSet(flat, columns);
            for (String field : entryDs.getQueryField()) {
                entryRow.put(field, read.getField(entryType.getName() + "." + field));
            }
            // Each query row is one entry row, so grouping by bill id keeps the entry rows of a
            // bill in query order.
            entriesById.computeIfAbsent(String.valueOf(flat.get("id")), k -> new ArrayList<>()).add(entryRow);
        }
        for (Map.Entry<String, DataRowSet> row : rowsById.entrySet()) {
            List<DataRowSet> entries = entriesById.get(row.getKey());
            // Every head gets the entry key, with an empty collection when the query returned no
            // entry rows for its id; entry rows whose id matches no head are dropped.
            row.getValue().put(entryDs.getDsName(), new CollectionField(entries == null ? new ArrayList<>() : entries));
        }
    }
}
