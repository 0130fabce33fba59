/* Stand-in for the platform's kd.bos.data.BusinessDataReader: reads one entity (an annotated bean or a registered
   entity) by primary key, or several registered entities by keys. */
package kd.bos.data;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityType;
import kd.bos.orm.BeanEntityType;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataReader {

    public static Object read(Object pk, IDataEntityType type, Boolean loadReferenceData) {
        if (type instanceof BeanEntityType) {
            BeanEntityType bean = (BeanEntityType) type;
            String sql = "select * from " + bean.getAlias() + " where " + bean.getPrimaryKey().getAlias() + " = ?";
            return DB.query(DBRoute.basedata, sql, new Object[] {pk}, rs -> rs.next() ? bean.read(rs) : null);
        }
        List<DynamicObject> rows = load(new Object[] {pk}, (EntityType) type);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<DynamicObject> load(Object[] pks, EntityType type) {
        return EntityStore.load(type, new QFilter[] {new QFilter(type.getPrimaryKey().getName(), "in", Arrays.asList(pks))}, null);
    }

    /**
     * No cache in this stub: every key is read from the store on each call, unlike the platform,
     * which serves cached rows first.
     */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, EntityType type) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject row : load(pks, type)) {
            map.put(row.getPkValue(), row);
        }
        return map;
    }
}
