/* Stand-in for the platform's kd.bos.dataentity.entity.DynamicObject: a data entity whose fields are described by a
   DynamicObjectType; keys may be dotted ("printtplid.number") to read through references. */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;
    private final Map<String, Object> storage = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** The raw values, by lower-case property name. */
    public Map<String, Object> getDataStorage() {
        return storage;
    }

    public Object get(String key) {
        DynamicProperty p = type.getProperty(key);
        if (p != null) {
            return p.getValue(this);
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object ref = get(key.substring(0, dot));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get(key.substring(dot + 1)) : null;
        }
        throw new IllegalArgumentException("entity " + type.getName() + " has no property " + key);
    }

    public Object get(IDataEntityProperty property) {
        return property.getValue(this);
    }

    public void set(String key, Object value) {
        DynamicProperty p = type.getProperty(key);
        if (p == null) {
            throw new IllegalArgumentException("entity " + type.getName() + " has no property " + key);
        }
        p.setValue(this, value);
    }

    public String getString(String key) {
        Object v = get(key);
        return v == null ? null : v.toString();
    }

    public long getLong(String key) {
        Object v = get(key);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || v.toString().trim().isEmpty()) {
            return 0L;
        }
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) get(key);
    }

    public ILocaleString getLocaleString(String key) {
        Object v = get(key);
        if (v == null || v instanceof ILocaleString) {
            return (ILocaleString) v;
        }
        return new LocaleString(v.toString());
    }

    @Override
    public Object getPkValue() {
        ISimpleProperty pk = type.getPrimaryKey();
        return pk == null ? null : pk.getValue(this);
    }

    @Override
    public String toString() {
        return type.getName() + storage;
    }
}
