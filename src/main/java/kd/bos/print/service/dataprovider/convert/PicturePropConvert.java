package kd.bos.print.service.dataprovider.convert;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 图片字段：an image field holding the picture's stored path (read through the provider's
 * getImageByte when printed).
 */
public class PicturePropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        // Only the path text is passed on. A null value throws NullPointerException here.
        return new ImageField(propObject.getValue().toString());
    }
}
