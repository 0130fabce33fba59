/* Stand-in for the platform's kd.bos.servicehelper.QueryServiceHelper: flat query results holding just the selected
   fields (dotted keys allowed); references give their id, multi-language texts the current language's text. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectType type = new DynamicObjectType(entityName);
        List<String> fields = new ArrayList<>();
        for (String f : selectFields.split(",")) {
            if (!f.trim().isEmpty()) {
                fields.add(f.trim());
                type.registerProperty(new DynamicProperty(f.trim(), null));
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (DynamicObject row : BusinessDataServiceHelper.find(entityName, filters, orderBy)) {
            DynamicObject flat = result.addNew();
            for (String f : fields) {
                flat.set(f, EntityStore.value(row, f));
            }
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !BusinessDataServiceHelper.find(entityName, filters, null).isEmpty();
    }

    public static boolean exists(String entityName, Object pk) {
        return BusinessDataServiceHelper.loadSingleFromCache(pk, entityName) != null;
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, orderBy);
        List<String> columns = new ArrayList<>();
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : rows.getDynamicObjectType().getProperties()) {
            columns.add(p.getName());
        }
        List<Object[]> values = new ArrayList<>();
        for (DynamicObject row : rows) {
            Object[] v = new Object[columns.size()];
            for (int i = 0; i < v.length; i++) {
                v[i] = row.get(columns.get(i));
            }
            values.add(v);
        }
        return new DataSet(columns, values);
    }
}
