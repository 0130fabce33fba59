/*
 * Collects the name of each attached file from the attachment rows and joins them into one text
 * field; a value that is not a row collection prints as its text.
 */
package kd.bos.print.service.dataprovider.convert;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 附件字段：the names of the attached files, separated by ",".
 */
public class AttachmentPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        Object value = propObject.getValue();
        if (!(value instanceof DynamicObjectCollection)) {
            return new TextField(value.toString());
        }
        List<String> names = new ArrayList<>();
        for (DynamicObject row : (DynamicObjectCollection) value) {
            // A row that has an "fbasedataid" property reaches the attachment object through it;
            // otherwise the row itself is taken as the attachment.
            Object attachment = row.getDynamicObjectType().getProperty("fbasedataid") == null ? row : row.get("fbasedataid");
            // Rows whose attachment is not an object, lacks a "name" property or has a null name
            // are skipped, so files "a.pdf" and "b.png" give "a.pdf,b.png".
            if (attachment instanceof DynamicObject
                    && ((DynamicObject) attachment).getDynamicObjectType().getProperty("name") != null) {
                Object name = ((DynamicObject) attachment).get("name");
                if (name != null) {
                    names.add(name.toString());
                }
            }
        }
        return new TextField(String.join(",", names));
    }
}
