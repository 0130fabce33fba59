package kd.bos.print.service.dataprovider.convert;

import kd.bos.entity.property.ComboProp;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 下拉列表字段：the caption of the selected item; a value that is no item prints as it is.
 */
public class ComboPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        Object value = propObject.getValue();
        String caption = ((ComboProp) propObject.getProperty()).getItemByName(value);
        // E.g. an item removed from the list after the value was stored prints its stored value.
        return new TextField(caption == null ? value.toString() : caption);
    }
}
