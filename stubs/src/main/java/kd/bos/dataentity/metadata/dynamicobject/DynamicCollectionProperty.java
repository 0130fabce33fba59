/* Stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty: a property holding the rows of an entry. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {

    private DynamicObjectType itemType;

    @Override
    public IDataEntityType getComplexType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    /** The rows; an empty collection is made on first read. */
    @Override
    public Object getValue(Object dataEntity) {
        Object rows = super.getValue(dataEntity);
        if (rows == null) {
            rows = new DynamicObjectCollection(itemType, dataEntity);
            super.setValue(dataEntity, rows);
        }
        return rows;
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        DynamicObjectCollection rows = (DynamicObjectCollection) getValue(dataEntity);
        if (value == rows) {
            return;
        }
        rows.clear();
        if (value != null) {
            for (Object row : (Iterable<?>) value) {
                rows.add((DynamicObject) row);
            }
        }
    }
}
