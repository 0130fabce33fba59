/* Stand-in for the platform's kd.bos.data.BusinessDataWriter: inserts annotated beans as rows of their table (or saves
   registered entities) and deletes rows by primary key. */
package kd.bos.data;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityType;
import kd.bos.orm.EntityStore;

public class BusinessDataWriter {

    public static void save(IDataEntityType type, Object[] dataEntities) {
        if (!(type instanceof kd.bos.orm.BeanEntityType)) {
            DynamicObject[] objs = new DynamicObject[dataEntities.length];
            System.arraycopy(dataEntities, 0, objs, 0, objs.length);
            EntityStore.save(objs);
            return;
        }
        List<String> columns = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            columns.add(p.getAlias());
        }
        String sql = "insert into " + type.getAlias() + " (" + String.join(", ", columns) + ") values ("
                + String.join(", ", java.util.Collections.nCopies(columns.size(), "?")) + ")";
        List<Object[]> rows = new ArrayList<>();
        for (Object bean : dataEntities) {
            Object[] values = new Object[columns.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = type.getProperties().get(i).getValue(bean);
            }
            rows.add(values);
        }
        if (!rows.isEmpty()) {
            DB.executeBatch(DBRoute.basedata, sql, rows);
        }
    }

    public static void delete(IDataEntityType type, Object[] pks) {
        if (!(type instanceof kd.bos.orm.BeanEntityType)) {
            EntityStore.delete((EntityType) type, pks);
            return;
        }
        String sql = "delete from " + type.getAlias() + " where " + type.getPrimaryKey().getAlias() + " = ?";
        for (Object pk : pks) {
            DB.execute(DBRoute.basedata, sql, new Object[] {pk});
        }
    }
}
