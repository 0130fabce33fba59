package kd.bos.print.service.dataprovider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Reads bills (and referenced forms) as whole entities. A row holds the bound fields under their
 * keys, and the rows of each entry bound by the template as a collection under the entry's data
 * source name ("demo_salesorder.entryentity"); an entry row holds its sub-entry rows the same way.
 * The bills come in the order of the main data source's sort keys.
 */
public class PrintDataProvider extends BaseDataProvider {

    private static final long serialVersionUID = 1L;

    @Override
    protected List<DataRowSet> loadFormData(FormDataSource dataSource) {
        PrintDataHelper helper = new PrintDataHelper();
        helper.init(dataSource.getMainEntityType());
        // One load fetches the head fields and the bound entry fields together, so each bill comes
        // with its entry rows.
        DynamicObject[] objs = BusinessDataServiceHelper.load(dataSource.getFormId(),
                selectFields(dataSource), getFilters(dataSource));
        // Sized for the loaded bills. Sorting can leave fewer.
        List<DataRowSet> rows = new ArrayList<>(objs.length);
        for (DynamicObject obj : sort(dataSource, objs)) {
            DataRowSet row = helper.toDataRowSet(obj, dataSource.getQueryField());
            addEntries(dataSource, row, obj, dataSource.getMainEntityType(), helper);
            rows.add(row);
        }
        return rows;
    }

    /**
     * Puts the rows of each entry (or sub-entry) of the object's entity that the template binds.
     */
    protected void addEntries(FormDataSource dataSource, DataRowSet row, DynamicObject obj, EntityType objType,
            PrintDataHelper helper) {
        for (PrtDataSource child : dataSource.getChildrenDs()) {
            if (child.getDsType() != DsType.ENTRY && child.getDsType() != DsType.SUBENTRY) {
                continue;
            }
            EntityType entryType = dataSource.getEntityType(child.getDsName());
            // Compared by identity with the current level's type. At head level this takes the
            // entries, and in the recursive call for an entry it takes that entry's sub-entries.
            if (entryType == null || entryType.getParent() != objType) {
                continue;
            }
            List<DataRowSet> entryRows = new ArrayList<>();
            for (DynamicObject entry : obj.getDynamicObjectCollection(entryType.getName())) {
                DataRowSet entryRow = helper.toDataRowSet(entry, child.getQueryField());
                addEntries(dataSource, entryRow, entry, entryType, helper);
                entryRows.add(entryRow);
            }
            // Put even when the entry has no rows, as an empty collection.
            row.put(child.getDsName(), new CollectionField(entryRows));
        }
    }

    /**
     * The main fields and the fields of each entry (or sub-entry) that the template binds.
     */
    private static String selectFields(FormDataSource dataSource) {
        // Head fields come first. The comma check keeps the string from starting with "," when the
        // head binds no fields.
        StringBuilder fields = new StringBuilder(String.join(",", dataSource.getQueryField()));
        for (PrtDataSource child : dataSource.getChildrenDs()) {
            if (child.getDsType() != DsType.ENTRY && child.getDsType() != DsType.SUBENTRY) {
                continue;
            }
            EntityType entryType = dataSource.getEntityType(child.getDsName());
            if (entryType == null) {
                continue;
            }
            for (CharSequence field : child.getQueryField()) {
                if (fields.length() > 0) {
                    fields.append(',');
                }
                // E.g. entry "entryentity" with field "qty" gives "entryentity.qty".
                fields.append(entryType.getName()).append('.').append(field);
            }
        }
        return fields.toString();
    }

    /**
     * The objects in the order of the main data source's sort keys; as loaded for other sources.
     */
    protected static List<DynamicObject> sort(FormDataSource dataSource, DynamicObject[] objs) {
        // Only a main data source with sort keys is reordered. Otherwise the objects keep the
        // order they were loaded in.
        List<Object> sortPKIds = dataSource instanceof MainDataSource ? ((MainDataSource) dataSource).getSortPKIds() : null;
        if (sortPKIds == null) {
            return Arrays.asList(objs);
        }
        Map<String, DynamicObject> byPk = new LinkedHashMap<>();
        for (DynamicObject obj : objs) {
            // Keys are compared as text, so a pk of 100 matches a sort key "100". Two objects with
            // the same pk keep only the later one.
            byPk.put(String.valueOf(obj.getPkValue()), obj);
        }
        List<DynamicObject> sorted = new ArrayList<>(sortPKIds.size());
        // The result follows the sort keys. A key with no loaded object is skipped, a loaded
        // object not among the keys is dropped, and a key listed twice gives its object twice.
        for (Object pk : sortPKIds) {
            DynamicObject obj = byPk.get(String.valueOf(pk));
            if (obj != null) {
                sorted.add(obj);
            }
        }
        return sorted;
    }
}
