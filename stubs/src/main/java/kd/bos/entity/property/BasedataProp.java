/* Stand-in for the platform's kd.bos.entity.property.BasedataProp: a reference to a row of another (base-data) entity.
   The column holds the referenced id, readable as "<name>_id"; the referenced object is loaded when first read. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BasedataProp extends DynamicComplexProperty {

    private final String baseEntityId;
    private final DynamicSimpleProperty refIdProp;

    public BasedataProp(String name, String alias, String baseEntityId) {
        super();
        setName(name);
        setAlias(alias);
        this.baseEntityId = baseEntityId;
        this.refIdProp = new DynamicSimpleProperty(name + "_id", alias, java.sql.Types.VARCHAR, false) {
            @Override
            public void setValue(Object dataEntity, Object value) {
                super.setValue(dataEntity, value);
                ((DynamicObject) dataEntity).getDataStorage().remove(BasedataProp.this.key());
            }
        };
    }

    /** The companion "<name>_id" property holding the referenced id. */
    public DynamicSimpleProperty getRefIdProp() {
        return refIdProp;
    }

    @Override
    public IDataEntityType getComplexType() {
        return EntityMetadataCache.getDataEntityType(baseEntityId);
    }

    @Override
    public Object getValue(Object dataEntity) {
        DynamicObject obj = (DynamicObject) dataEntity;
        Object ref = obj.getDataStorage().get(key());
        Object id = refIdProp.getValue(obj);
        if (ref == null && id != null && !id.toString().trim().isEmpty()) {
            ref = BusinessDataServiceHelper.loadSingleFromCache(id, baseEntityId);
            obj.getDataStorage().put(key(), ref);
        }
        return ref;
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        Object id = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        refIdProp.setValue(dataEntity, id);
        if (value instanceof DynamicObject) {
            ((DynamicObject) dataEntity).getDataStorage().put(key(), value);
        }
    }
}
