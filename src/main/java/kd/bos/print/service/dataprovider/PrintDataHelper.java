package kd.bos.print.service.dataprovider;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.service.dataprovider.convert.ConvertParam;
import kd.bos.print.service.dataprovider.convert.PropConvertProxy;
import kd.bos.print.service.util.FormApUtil;

/**
 * Turns data objects of an entity into print rows: each bound field key ("billno",
 * "customer.name", "mulbd.number") is read along its path and converted by the converter of its
 * property; date fields carry their display mask as format. A key the object does not have
 * gives an empty field.
 */
public class PrintDataHelper {

    /**
     * Empty until init is called, so a helper that is never initialised gives no date field a
     * mask.
     */
    private Map<String, String> dateMasks = Collections.emptyMap();

    /**
     * Prepares the display masks of the entity's date fields.
     */
    public void init(MainEntityType entityType) {
        dateMasks = FormApUtil.dateFieldMaskMap(entityType);
    }

    public DataRowSet toDataRowSet(DynamicObject obj, List<String> queryField) {
        DataRowSet row = new DataRowSet();
        for (String key : queryField) {
            row.put(key, getField(obj, key));
        }
        return row;
    }

    private Field getField(DynamicObject obj, String key) {
        PropertyObject propObject = getPropertyObject(obj, key);
        // A key the object lacks prints as an empty field instead of failing the whole row.
        if (propObject == null) {
            return NullField.get();
        }
        // Always passes privacy false, so fields read here are never masked.
        return PropConvertProxy.convertToField(new ConvertParam(propObject, false));
    }

    private PropertyObject getPropertyObject(DynamicObject obj, String key) {
        // Looked up whole first because a flat query row names its columns "customer.name" as one
        // property, and walking the path would find no "customer" there.
        DynamicProperty whole = obj.getDynamicObjectType().getProperty(key);
        if (whole != null) {
            // a flat query row holds dotted keys as properties of their own
            return new PropertyObject(whole, whole.getValue(obj), whole, dateMasks.get(whole.getName()));
        }
        String[] path = key.split("\\.");
        DynamicObject current = obj;
        for (int i = 0; i < path.length; i++) {
            DynamicProperty property = current.getDynamicObjectType().getProperty(path[i]);
            if (property == null) {
                return null;
            }
            Object value = property.getValue(current);
            if (i == path.length - 1) {
                // Only a one-segment key gets a mask, because the masks are keyed by the main
                // entity's field names. A date reached through a reference ("customer.createtime")
                // gets none.
                return new PropertyObject(property, value, property, i == 0 ? dateMasks.get(property.getName()) : null);
            }
            // A multi-valued reference stops the walk. For "mulbd.number" the value is the rows
            // and the value property is "number"; any segments after that one are not followed.
            if (value instanceof DynamicObjectCollection) {
                IDataEntityProperty valueProp = findItemProperty((DynamicObjectCollection) value, path[i + 1]);
                return valueProp == null ? null : new PropertyObject(property, value, valueProp, null);
            }
            // An unset reference in the middle of a path gives a null value for the reference
            // property, not a missing field.
            if (!(value instanceof DynamicObject)) {
                return new PropertyObject(property, null, property, null);
            }
            current = (DynamicObject) value;
        }
        // Reached only when the key splits into no segments, e.g. ".".
        return null;
    }

    /**
     * The property shown of each row of a multi-valued reference: on the rows themselves when they
     * are base data, else on the base data the rows refer to.
     */
    private static IDataEntityProperty findItemProperty(DynamicObjectCollection rows, String name) {
        DynamicObjectType itemType = rows.getDynamicObjectType();
        if (itemType instanceof BasedataEntityType) {
            return itemType.getProperty(name);
        }
        // The first reference property of the row type wins.
        for (IDataEntityProperty prop : itemType.getProperties()) {
            if (prop instanceof BasedataProp) {
                return ((DynamicObjectType) ((BasedataProp) prop).getComplexType()).getProperty(name);
            }
        }
        return null;
    }
}
