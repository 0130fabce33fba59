/*
 * Renders a multi-select base data value as one text field that lists the chosen entries. Each
 * element of the collection is either the base data object itself or a link row whose base data
 * reference is found by scanning the row type. From that object it prints the name property when
 * the printed property is the value property itself, and the value property otherwise. The entries
 * are joined with semicolons.
 */
package kd.bos.print.service.dataprovider.convert;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

public class MulBasedataPropConvert extends BaseConvert {
    private static final String KEY_NUMBER_NAME = "number+name";
    private static final String KEY_NAME_NUMBER = "name+number";

    @Override
    public Field convertToField(PropertyObject propObject) {
        List<String> contents = new ArrayList<>();

        // The value must be a DynamicObjectCollection; an empty collection gives a TextField with
        // empty text.
        DynamicObjectCollection mulObjs = (DynamicObjectCollection) propObject.getValue();
        for (DynamicObject mulObj : mulObjs) {
            // When the collection's own type is a BasedataEntityType, the elements are the base
            // data objects and are read directly.
            if (mulObjs.getDynamicObjectType() instanceof BasedataEntityType) {
                if (propObject.getProperty() == propObject.getValueProp()) {
                    BasedataEntityType basedataEntityType = (BasedataEntityType) mulObjs.getDynamicObjectType();
                    IDataEntityProperty nameProp = basedataEntityType.findProperty(basedataEntityType.getNameProperty());
                    addShowContent(contents, nameProp, mulObj);
                }
                else {
                    addShowContent(contents, propObject.getValueProp(), mulObj);
                }
                continue;
            }

            BasedataProp basedataProp;
            // If the link row has no base data reference, the entries gathered so far are returned
            // at once, joined with commas instead of semicolons.
            if ((basedataProp = getBaseDataProp(mulObjs)) == null) {
                return new TextField(String.join(",", contents));
            }
            if (propObject.getProperty() == propObject.getValueProp()) {
                BasedataEntityType basedataEntityType = (BasedataEntityType) basedataProp.getComplexType();
                IDataEntityProperty nameProp = basedataEntityType.findProperty(basedataEntityType.getNameProperty());
                addShowContent(contents, nameProp, (DynamicObject) basedataProp.getValueFast(mulObj));
            }
            else {
                addShowContent(contents, propObject.getValueProp(), (DynamicObject) basedataProp.getValueFast(mulObj));
            }
        }
        // For example, selected names Red and Blue give Red;Blue.
        return new TextField(String.join(";", contents));
    }

    /**
     * Skips a missing object and a null value, so a blank never adds an empty entry or an extra
     * separator.
     */
    private void addShowContent(List<String> contents, IDataEntityProperty valueProp, DynamicObject baseDataObj) {
        if (baseDataObj == null) {
            return;
        }
        Object val;
        if ((val = valueProp.getValue(baseDataObj)) != null) {
            contents.add(val.toString());
        }
    }

    /**
     * Adds both values joined by a plus sign, e.g. 01+Red, and only when both values are non-null.
     */
    private void addCombShowContent(List<String> contents, IDataEntityProperty valueAProp, IDataEntityProperty valueBProp, DynamicObject baseDataObj) {
        if (null == baseDataObj) {
            return;
        }
        Object valA = valueAProp.getValue(baseDataObj);
        Object valB = valueBProp.getValue(baseDataObj);
        if(null!=valA && null!=valB){
            contents.add(valA.toString()+"+"+valB.toString());
        }

    }

    /**
     * Returns the first BasedataProp in the order getProperties lists the row type's properties,
     * or null if there is none.
     */
    private BasedataProp getBaseDataProp(DynamicObjectCollection mulObjs) {
        DynamicObjectType dynamicObjectType = mulObjs.getDynamicObjectType();

        for (IDataEntityProperty prop : dynamicObjectType.getProperties()) {
            if (prop instanceof BasedataProp) {
                return (BasedataProp) prop;
            }
        }
        return null;
    }
}
