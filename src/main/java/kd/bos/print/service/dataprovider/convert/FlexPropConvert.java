/*
 * Walks the properties of the flex object's type in order, turns each dimension value into text
 * and joins the non-empty ones.
 */
package kd.bos.print.service.dataprovider.convert;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 弹性域字段：the value is an object holding one value per dimension; prints the set dimensions
 * (a referenced object by its name) joined by ";".
 */
public class FlexPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        Object value = propObject.getValue();
        if (!(value instanceof DynamicObject)) {
            return new TextField(value.toString());
        }
        DynamicObject flex = (DynamicObject) value;
        List<String> parts = new ArrayList<>();
        for (IDataEntityProperty property : flex.getDynamicObjectType().getProperties()) {
            // Skipping the primary key keeps the flex record's own id out of the printed
            // dimensions.
            if (property == flex.getDynamicObjectType().getPrimaryKey()) {
                continue;
            }
            Object dimension = property.getValue(flex);
            if (dimension instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) dimension;
                // A referenced object prints by its "name" when its type has that property, else
                // by its primary key value.
                dimension = ref.getDynamicObjectType().getProperty("name") == null ? ref.getPkValue() : ref.get("name");
            }
            if (dimension instanceof ILocaleString) {
                // Multi-language values, including a name just read above, become their text in
                // the current language.
                dimension = ((ILocaleString) dimension).getLocaleValue();
            }
            // Null and empty values are dropped, so dimensions "A", empty and "C" print as "A;C".
            if (dimension != null && !dimension.toString().isEmpty()) {
                parts.add(dimension.toString());
            }
        }
        return new TextField(String.join(";", parts));
    }
}
