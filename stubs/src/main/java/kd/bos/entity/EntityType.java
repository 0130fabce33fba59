/* Stand-in for the platform's kd.bos.entity.EntityType: an entity (header or entry) stored in the table named by its alias. */
package kd.bos.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;

public class EntityType extends DynamicObjectType {

    private EntityType parent;
    private String dbRouteKey = "basedata";
    private String localeKey;

    public EntityType(String name) {
        super(name);
    }

    public EntityType getParent() {
        return parent;
    }

    public void setParent(EntityType parent) {
        this.parent = parent;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    /** The field whose value the rows of the "_l" table hold in fid; null when it is the primary key. */
    public String getLocaleKey() {
        return localeKey;
    }

    public void setLocaleKey(String localeKey) {
        this.localeKey = localeKey;
    }

    /** A new entity with its number and check-box fields at zero / false. */
    @Override
    public Object createInstance() {
        DynamicObject obj = (DynamicObject) super.createInstance();
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof IntegerProp) {
                p.setValue(obj, 0);
            } else if (p instanceof LongProp) {
                p.setValue(obj, 0L);
            } else if (p instanceof DecimalProp) {
                p.setValue(obj, BigDecimal.ZERO);
            } else if (p instanceof BooleanProp) {
                p.setValue(obj, Boolean.FALSE);
            }
        }
        return obj;
    }

    /** The fields of this entity and of its entries, by name. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof ICollectionProperty) {
                if (p.getName() != null && ((ICollectionProperty) p).getComplexType() instanceof EntityType) {
                    fields.putAll(((EntityType) ((ICollectionProperty) p).getComplexType()).getFields());
                }
            } else {
                fields.put(p.getName(), p);
            }
        }
        return fields;
    }
}
