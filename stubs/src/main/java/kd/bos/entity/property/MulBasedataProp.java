/* Stand-in for the platform's kd.bos.entity.property.MulBasedataProp: a field referencing several base-data rows;
   its value is a collection of link rows, each holding the reference in "fbasedataid". */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends DynamicCollectionProperty {

    public MulBasedataProp(String name, DynamicObjectType itemType) {
        setName(name);
        setAlias(itemType.getAlias());
        setItemType(itemType);
    }
}
