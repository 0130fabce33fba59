/* Stand-in for the platform's kd.bos.entity.property.EntryProp: the entry (row list) of a header entity. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntryType;

public class EntryProp extends DynamicCollectionProperty {

    public EntryProp(String name, EntryType itemType) {
        setName(name);
        setAlias(itemType.getAlias());
        setItemType(itemType);
    }
}
