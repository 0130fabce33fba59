/* Stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty: a property holding another entity. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {

    private IDataEntityType complexType;

    /**
     * This stub never sets complexType, so this gives null.
     */
    @Override
    public IDataEntityType getComplexType() {
        return complexType;
    }
}
