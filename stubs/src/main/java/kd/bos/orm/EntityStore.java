/* Part of the platform stand-in (no platform counterpart is named by the project): reads and writes the DynamicObjects
   of registered entities in their tables through kd.bos.db.DB. Multi-language fields live in "<table>_l"
   (fpkid, fid, flocaleid, <column>), entry rows in their own table keyed to the header by the header's key column and
   ordered by fseq. Filters are applied to the loaded objects, so dotted keys ("printtplid.number") work. */
package kd.bos.orm;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.orm.query.QFilter;

public final class EntityStore {

    private EntityStore() {
    }

    /** The entities matching all filters, sorted by orderBy ("a asc,b desc") when given. */
    public static List<DynamicObject> load(EntityType type, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = readRows(type, null, null);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : rows) {
            boolean ok = true;
            if (filters != null) {
                for (QFilter f : filters) {
                    ok &= f == null || test(row, f);
                }
            }
            if (ok) {
                result.add(row);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> c = (a, b) -> compare(value(a, words[0]), value(b, words[0]));
                if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                    c = c.reversed();
                }
                order = order == null ? c : order.thenComparing(c);
            }
            result.sort(order);
        }
        readEntries(type, result);
        return result;
    }

    private static DBRoute route(EntityType type) {
        return DBRoute.of(type.getDBRouteKey());
    }

    private static List<DynamicObject> readRows(EntityType type, String parentColumn, Object parentPk) {
        String sql = "select * from " + type.getAlias()
                + (parentColumn == null ? "" : " where " + parentColumn + " = ? order by fseq");
        List<DynamicObject> rows = DB.query(route(type), sql, parentColumn == null ? null : new Object[] {parentPk},
                rs -> {
                    List<DynamicObject> list = new ArrayList<>();
                    while (rs.next()) {
                        DynamicObject obj = (DynamicObject) type.createInstance();
                        for (IDataEntityProperty p : type.getProperties()) {
                            if (p instanceof ISimpleProperty && !(p instanceof MuliLangTextProp)) {
                                p.setValue(obj, fromDb(p, column(rs, p.getAlias())));
                            }
                        }
                        list.add(obj);
                    }
                    return list;
                });
        readLocales(type, rows);
        return rows;
    }

    private static void readEntries(EntityType type, List<DynamicObject> rows) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                EntityType entryType = (EntityType) ((EntryProp) p).getComplexType();
                for (DynamicObject row : rows) {
                    List<DynamicObject> entries = readRows(entryType, type.getPrimaryKey().getAlias(), row.getPkValue());
                    readEntries(entryType, entries);
                    ((DynamicObjectCollection) p.getValue(row)).addAll(entries);
                }
            }
        }
    }

    private static Object column(ResultSet rs, String name) throws Exception {
        Object v = rs.getObject(name);
        return v instanceof Clob ? rs.getString(name) : v;
    }

    private static List<IDataEntityProperty> localeProps(EntityType type) {
        List<IDataEntityProperty> props = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof MuliLangTextProp) {
                props.add(p);
            }
        }
        return props;
    }

    /** The value the entity's "_l" rows hold in fid: its key, or the field the registry names as "localekey". */
    private static Object localeId(EntityType type, DynamicObject obj) {
        return type.getLocaleKey() == null ? obj.getPkValue() : obj.get(type.getLocaleKey());
    }

    private static void readLocales(EntityType type, List<DynamicObject> rows) {
        List<IDataEntityProperty> props = localeProps(type);
        if (props.isEmpty() || rows.isEmpty()) {
            return;
        }
        Map<String, DynamicObject> byPk = new HashMap<>();
        for (DynamicObject row : rows) {
            byPk.put(String.valueOf(localeId(type, row)), row);
            for (IDataEntityProperty p : props) {
                p.setValue(row, new OrmLocaleValue());
            }
        }
        DB.query(route(type), "select * from " + type.getAlias() + "_l", null, rs -> {
            while (rs.next()) {
                DynamicObject row = byPk.get(String.valueOf(rs.getObject("fid")));
                if (row != null) {
                    for (IDataEntityProperty p : props) {
                        Object text = column(rs, p.getAlias());
                        if (text != null) {
                            ((ILocaleString) p.getValue(row)).put(rs.getString("flocaleid"), text.toString());
                        }
                    }
                }
            }
            return null;
        });
    }

    private static Object fromDb(IDataEntityProperty p, Object v) {
        if (v == null) {
            return p instanceof BooleanProp ? Boolean.FALSE : null;
        }
        if (p instanceof BooleanProp) {
            return "1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim());
        }
        if (p instanceof IntegerProp && v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (((ISimpleProperty) p).getDbType() == Types.BIGINT && v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v;
    }

    private static Object toDb(IDataEntityProperty p, Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Character || v instanceof ILocaleString) {
            return v.toString();
        }
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v != null && !(v instanceof Number || v instanceof String || v instanceof java.util.Date)) {
            return v.toString();
        }
        return v;
    }

    private static boolean isEmpty(Object v) {
        return v == null || v.toString().trim().isEmpty() || "0".equals(v.toString().trim());
    }

    /** Inserts the new entities and updates the stored ones, with their language rows and entries, in one transaction. */
    public static void save(DynamicObject[] objects) {
        try (TXHandle tx = TX.required()) {
            for (DynamicObject obj : objects) {
                save((EntityType) obj.getDynamicObjectType(), obj, null, null, 0);
            }
        }
    }

    private static void save(EntityType type, DynamicObject obj, String parentColumn, Object parentPk, int seq) {
        ISimpleProperty pk = type.getPrimaryKey();
        Object id = pk.getValue(obj);
        if (isEmpty(id)) {
            id = pk.getDbType() == Types.BIGINT ? (Object) DB.genLongId(type.getAlias()) : DB.genStringId(type.getAlias());
            pk.setValue(obj, id);
        }
        Map<String, Object> values = new java.util.LinkedHashMap<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof ISimpleProperty && !p.getAlias().equalsIgnoreCase(pk.getAlias()) && !(p instanceof MuliLangTextProp)) {
                values.put(p.getAlias().toLowerCase(), toDb(p, p.getValue(obj)));
            }
        }
        if (parentColumn != null) {
            values.put(parentColumn.toLowerCase(), parentPk);
            values.put("fseq", seq);
        }
        List<Object> params = new ArrayList<>(values.values());
        params.add(id);
        Object[] key = {id};
        boolean exists = DB.query(route(type), "select 1 from " + type.getAlias() + " where " + pk.getAlias() + " = ?",
                key, ResultSet::next);
        StringBuilder sql = new StringBuilder();
        if (exists) {
            sql.append("update ").append(type.getAlias()).append(" set ");
            sql.append(String.join(" = ?, ", values.keySet())).append(values.isEmpty() ? "" : " = ?");
            sql.append(" where ").append(pk.getAlias()).append(" = ?");
            if (values.isEmpty()) {
                sql.setLength(0);
            }
        } else {
            sql.append("insert into ").append(type.getAlias()).append(" (");
            for (String c : values.keySet()) {
                sql.append(c).append(", ");
            }
            sql.append(pk.getAlias()).append(") values (");
            for (int i = 0; i < params.size(); i++) {
                sql.append(i == 0 ? "?" : ", ?");
            }
            sql.append(')');
        }
        if (sql.length() > 0) {
            DB.execute(route(type), sql.toString(), params.toArray());
        }
        saveLocales(type, obj, localeId(type, obj));
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                EntityType entryType = (EntityType) ((EntryProp) p).getComplexType();
                deleteRows(entryType, pk.getAlias(), id);
                int i = 0;
                for (DynamicObject row : (DynamicObjectCollection) p.getValue(obj)) {
                    save(entryType, row, pk.getAlias(), id, ++i);
                }
            }
        }
    }

    private static void saveLocales(EntityType type, DynamicObject obj, Object id) {
        List<IDataEntityProperty> props = localeProps(type);
        if (props.isEmpty()) {
            return;
        }
        DB.execute(route(type), "delete from " + type.getAlias() + "_l where fid = ?", new Object[] {id});
        Set<String> locales = new LinkedHashSet<>();
        for (IDataEntityProperty p : props) {
            Object v = p.getValue(obj);
            if (v instanceof ILocaleString) {
                locales.addAll(((ILocaleString) v).keySet());
            } else if (v != null) {
                ILocaleString text = new OrmLocaleValue();
                text.setLocaleValue(v.toString());
                p.setValue(obj, text);
                locales.addAll(text.keySet());
            }
        }
        for (String locale : locales) {
            StringBuilder sql = new StringBuilder("insert into " + type.getAlias() + "_l (fpkid, fid, flocaleid");
            List<Object> params = new ArrayList<>(Arrays.asList(DB.genStringId(type.getAlias() + "_l"), id, locale));
            for (IDataEntityProperty p : props) {
                sql.append(", ").append(p.getAlias());
                Object v = p.getValue(obj);
                params.add(v instanceof ILocaleString ? ((ILocaleString) v).get(locale) : null);
            }
            sql.append(") values (?, ?, ?").append(String.join("", java.util.Collections.nCopies(props.size(), ", ?")));
            DB.execute(route(type), sql.append(')').toString(), params.toArray());
        }
    }

    /** Deletes the entities with these keys, with their language rows and entries. */
    public static void delete(EntityType type, Object[] pks) {
        try (TXHandle tx = TX.required()) {
            for (Object pk : pks) {
                deleteRows(type, type.getPrimaryKey().getAlias(), pk);
            }
        }
    }

    private static void deleteRows(EntityType type, String column, Object value) {
        String pkAlias = type.getPrimaryKey().getAlias();
        List<Object> ids = DB.query(route(type), "select " + pkAlias + " from " + type.getAlias() + " where " + column + " = ?",
                new Object[] {value}, rs -> {
                    List<Object> list = new ArrayList<>();
                    while (rs.next()) {
                        list.add(rs.getObject(1));
                    }
                    return list;
                });
        for (Object id : ids) {
            for (IDataEntityProperty p : type.getProperties()) {
                if (p instanceof EntryProp) {
                    deleteRows((EntityType) ((EntryProp) p).getComplexType(), pkAlias, id);
                }
            }
            if (!localeProps(type).isEmpty()) {
                DB.execute(route(type), "delete from " + type.getAlias() + "_l where fid = ?", new Object[] {id});
            }
            DB.execute(route(type), "delete from " + type.getAlias() + " where " + pkAlias + " = ?", new Object[] {id});
        }
    }

    // ---- filters

    /** The value of a (possibly dotted) key as filters compare it: references by their stored id, texts in the current language. */
    public static Object value(DynamicObject obj, String key) {
        IDataEntityProperty p = obj.getDynamicObjectType().getProperty(key.trim());
        if (p instanceof BasedataProp) {
            return ((BasedataProp) p).getRefIdProp().getValue(obj);
        }
        // "<reference>.id" is the reference's own column, whether or not the referenced row exists
        if (p == null && key.trim().toLowerCase().endsWith(".id")) {
            IDataEntityProperty ref = obj.getDynamicObjectType().getProperty(key.trim().substring(0, key.trim().length() - 3));
            if (ref instanceof BasedataProp) {
                return ((BasedataProp) ref).getRefIdProp().getValue(obj);
            }
        }
        Object v = obj.get(key.trim());
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            return v.toString();
        }
        return v;
    }

    public static boolean test(DynamicObject obj, QFilter filter) {
        boolean result = testOne(value(obj, filter.getProperty()), filter.getCP().trim().toLowerCase(), filter.getValue());
        for (Object[] nest : filter.getNests()) {
            boolean next = test(obj, (QFilter) nest[1]);
            result = "or".equals(nest[0]) ? result || next : result && next;
        }
        return result;
    }

    private static boolean testOne(Object actual, String cp, Object expected) {
        switch (cp) {
            case "=": return same(actual, expected);
            case "!=": case "<>": return !same(actual, expected);
            case "in": return in(actual, expected);
            case "not in": return !in(actual, expected);
            case "is null": return actual == null || actual.toString().trim().isEmpty();
            case "is not null": return actual != null && !actual.toString().trim().isEmpty();
            case ">": return compare(actual, expected) > 0;
            case ">=": return compare(actual, expected) >= 0;
            case "<": return compare(actual, expected) < 0;
            case "<=": return compare(actual, expected) <= 0;
            case "like": return actual != null && actual.toString().matches(
                    ("\\Q" + expected + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
            default: throw new IllegalArgumentException("unsupported filter operator " + cp);
        }
    }

    private static boolean in(Object actual, Object values) {
        Collection<?> list = values instanceof Collection ? (Collection<?>) values
                : values instanceof Object[] ? Arrays.asList((Object[]) values) : Arrays.asList(values);
        for (Object v : list) {
            if (same(actual, v)) {
                return true;
            }
        }
        return false;
    }

    private static String norm(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        return v == null ? null : v.toString().trim();
    }

    private static boolean same(Object a, Object b) {
        return compare(a, b) == 0;
    }

    private static int compare(Object a, Object b) {
        String x = norm(a);
        String y = norm(b);
        if (x == null || y == null) {
            return x == null ? (y == null ? 0 : -1) : 1;
        }
        if (a instanceof java.util.Date && b instanceof java.util.Date) {
            return ((java.util.Date) a).compareTo((java.util.Date) b);
        }
        try {
            return new BigDecimal(x).compareTo(new BigDecimal(y));
        } catch (NumberFormatException e) {
            return x.compareTo(y);
        }
    }
}
