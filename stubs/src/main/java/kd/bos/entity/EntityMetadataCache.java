/* Stand-in for the platform's kd.bos.entity.EntityMetadataCache: builds the entity types named in the registry data
   file entity-registry.json (entity -> table, primary key, fields, entries) once and hands them out by entity number. */
package kd.bos.entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.PrintCountProp;
import kd.bos.exception.KDBizException;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static JSONObject registry;

    private static synchronized JSONObject registry() {
        if (registry == null) {
            try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("entity-registry.json")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                    bytes.write(buf, 0, n);
                }
                registry = JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException | NullPointerException e) {
                throw new IllegalStateException("entity-registry.json is missing from the class path", e);
            }
        }
        return registry;
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        MainEntityType type = TYPES.get(entityNumber);
        if (type == null) {
            JSONObject def = registry().getJSONObject(entityNumber);
            if (def == null) {
                throw new KDBizException("entity " + entityNumber + " is not registered in entity-registry.json");
            }
            type = build(entityNumber, def);
            TYPES.put(entityNumber, type);
        }
        return type;
    }

    private static MainEntityType build(String number, JSONObject def) {
        String kind = def.getString("kind");
        MainEntityType type;
        if ("bill".equals(kind)) {
            BillEntityType bill = new BillEntityType(number);
            bill.setBillNo(def.getString("billno"));
            bill.setBillStatus(def.getString("billstatus"));
            bill.setBillType(def.getString("billtype"));
            type = bill;
        } else if ("basedata".equals(kind)) {
            type = new BasedataEntityType(number);
        } else {
            type = new MainEntityType(number);
        }
        fill(type, def);
        return type;
    }

    private static void fill(EntityType type, JSONObject def) {
        type.setAlias(def.getString("table"));
        if (def.containsKey("route")) {
            type.setDBRouteKey(def.getString("route"));
        }
        type.setLocaleKey(def.getString("localekey"));
        String[] pk = def.getString("pk").split(":");
        type.registerProperty(new PKFieldProp(pk[0], pk[1], "long".equals(pk[2]) ? Types.BIGINT : Types.VARCHAR));
        for (Object field : def.getJSONArray("fields")) {
            String[] spec = field.toString().split(":");
            DynamicProperty p = property(spec[0], spec[1], spec.length > 2 ? spec[2] : "text", spec.length > 3 ? spec[3] : null);
            type.registerProperty(p);
            if (p instanceof BasedataProp) {
                type.registerProperty(((BasedataProp) p).getRefIdProp());
            }
        }
        if (def.containsKey("caption")) {
            type.setDisplayName(new LocaleString(def.getString("caption")));
        }
        JSONObject captions = def.getJSONObject("captions");
        if (captions != null) {
            for (String field : captions.keySet()) {
                type.getProperty(field).setDisplayName(new LocaleString(captions.getString(field)));
            }
        }
        JSONArray entries = def.getJSONArray("entries");
        if (entries != null) {
            for (Object e : entries) {
                JSONObject entryDef = (JSONObject) e;
                EntryType entry = type instanceof EntryType ? new SubEntryType(entryDef.getString("name"))
                        : new EntryType(entryDef.getString("name"));
                entry.setParent(type);
                entry.setDBRouteKey(type.getDBRouteKey());
                fill(entry, entryDef);
                type.registerProperty(new EntryProp(entry.getName(), entry));
            }
        }
    }

    private static DynamicProperty property(String name, String column, String kind, String ref) {
        switch (kind) {
            case "bigtext": return new FieldProp(name, column, Types.CLOB);
            case "long": return new LongProp(name, column);
            case "int": return new IntegerProp(name, column);
            case "decimal": return new DecimalProp(name, column);
            case "bool": return new BooleanProp(name, column);
            case "date": return new DateProp(name, column);
            case "datetime": return new DateTimeProp(name, column);
            case "createtime": return new CreateDateProp(name, column);
            case "modifytime": return new ModifyDateProp(name, column);
            case "combo": return new ComboProp(name, column, ref);
            case "locale": return new MuliLangTextProp(name, column);
            case "printcount": return new PrintCountProp(name, column);
            case "picture": return new PictureProp(name, column);
            case "ref": return new BasedataProp(name, column, ref);
            default: return new FieldProp(name, column);
        }
    }
}
