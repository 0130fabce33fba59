/*
 * Turns an administrative division value into its full name for printing, or into a NullField when
 * no name is found.
 */
package kd.bos.print.service.dataprovider.convert;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ORMUtil;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 行政区域字段
 */
public class AdminDivisionPropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        Object fullname = ORMUtil.getAdminDivisionFullName(propObject.getValue().toString());
        if (StringUtils.isNotBlank(fullname)) {
            // Underscores become slashes, then the first slash becomes a space. For example, A_B_C
            // gives A/B/C and then A B/C.
            String formatValue = fullname.toString().replace('_', '/');
            formatValue = formatValue.replaceFirst("/", " ");
            return new TextField(formatValue);
        }
        return NullField.get();
    }

}
