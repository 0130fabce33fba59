/* Stand-in for the platform's kd.bos.servicehelper.BusinessDataServiceHelper: loads whole entities (with references,
   multi-language texts and entries) from their tables. The select-field lists are accepted; all fields are loaded. */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    static List<DynamicObject> find(String entityName, QFilter[] filters, String orderBy) {
        return EntityStore.load(EntityMetadataCache.getDataEntityType(entityName), filters, orderBy);
    }

    private static QFilter[] byPk(String entityName, Object[] pks) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        return new QFilter[] {new QFilter(type.getPrimaryKey().getName(), "in", Arrays.asList(pks))};
    }

    private static Map<Object, DynamicObject> byKey(List<DynamicObject> rows) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            map.put(row.getPkValue(), row);
        }
        return map;
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return find(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    /**
     * This stub keeps no entity cache, so each call reads the tables again, unlike the platform,
     * which serves these loads from its entity cache.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return byKey(find(entityName, filters, null));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadFromCache(entityName, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        return loadFromCache(entityName, byPk(entityName, pks));
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = find(entityName, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingleFromCache(entityName, null, filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingleFromCache(entityName, null, byPk(entityName, new Object[] {pk}));
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return loadSingleFromCache(pk, entityName);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return (DynamicObject) EntityMetadataCache.getDataEntityType(entityName).createInstance();
    }
}
