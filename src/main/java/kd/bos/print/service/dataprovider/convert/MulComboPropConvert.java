/*
 * Turns a multi-select combo value into one printable text field by looking up each selected
 * item's caption on the property.
 */
package kd.bos.print.service.dataprovider.convert;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.property.MulComboProp;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 多选下拉字段：the value is stored ",A,C,"; prints the captions of the selected items joined by
 * ",", e.g. "红色,蓝色".
 */
public class MulComboPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        MulComboProp prop = (MulComboProp) propObject.getProperty();
        List<String> captions = new ArrayList<>();
        // String.split keeps the leading empty piece but drops trailing ones, so ",A,C," yields
        // "", "A", "C"; the blank check below skips the "".
        for (String item : propObject.getValue().toString().split(",")) {
            if (!item.trim().isEmpty()) {
                String caption = prop.getItemByName(item.trim());
                // An item name with no caption on the property prints as the name itself.
                captions.add(caption == null ? item.trim() : caption);
            }
        }
        return new TextField(String.join(",", captions));
    }
}
