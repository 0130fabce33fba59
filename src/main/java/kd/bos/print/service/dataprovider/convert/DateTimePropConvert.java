/*
 * Converts date and time property values into print fields whose display text follows the current
 * user's date and time formats. convertToField picks the field type from the runtime class of the
 * value. It attaches the text built by formatDate and also the property's own format.
 */
package kd.bos.print.service.dataprovider.convert;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.inte.api.IInteService;
import kd.bos.print.core.data.field.DateField;
import kd.bos.print.core.data.field.DateTimeField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;
import kd.bos.service.InteTimeZone;
import kd.bos.service.ServiceFactory;

/**
 * 时间字段
 * 处理的是：时间字段
 *  kd.bos.entity.property.DateTimeProp
 *  kd.bos.entity.property.CreateDateProp 创建日期
 *  kd.bos.entity.property.ModifyDateProp 修改日期
 */
public class DateTimePropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        Object value = propObject.getValue();
        String format = formatDate(propObject);
        Field field;
        // Timestamp is tested before Date because it is a Date subclass; in the other order every
        // timestamp would become a DateField. A null value falls through to a TextField with empty
        // text.
        if (value instanceof Timestamp) {
            field = new DateTimeField((Timestamp) value);
            field.setDisplayVal(format);
        }
        else if (value instanceof Date) {
            field = new DateField((Date) value);
            field.setDisplayVal(format);
        }
        else {
            field = new TextField(format);
        }
        field.setFormat(propObject.getFormat());
        return field;
    }

    /**
     * Returns an empty string for a null value. Otherwise the date pattern comes from the current
     * user's settings, and the time part comes from the timeFormat entry of the user's time format
     * map.
     */
    private String formatDate(PropertyObject propObject) {
        String tf = "timeFormat";
        String result = "";
        Object oldDate = propObject.getValue();
        IDataEntityProperty prop = propObject.getProperty();
        if (oldDate != null) {
            IInteService inteService = ServiceFactory.getService(IInteService.class);
            Long userId = RequestContext.get().getCurrUserId();
            String dateFormat = inteService.getDateFormat(userId);
            Map<String, String> timeFormat = inteService.getTimeFormat(userId);
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

            if (prop instanceof DateProp) { // DateProp：只显示日期
                result = sdf.format((Date) oldDate);
            }
            else if (prop instanceof CreateDateProp // 创建/修改日期：显示日期时间，按系统时区转换得到
                    || prop instanceof ModifyDateProp) {
                // Created and modified dates always show date and time and are rendered through
                // the system time zone.
                sdf = new SimpleDateFormat(dateFormat + " " + timeFormat.get(tf));
                InteTimeZone sysTz = InteTimeZone.getSysTimeZone();
                result = sysTz.format((Date) oldDate, sdf);
            }
            else {
                // Any other property is treated as a DateTimeProp. Only region type 2 adds the
                // time part; every other region type prints the date alone. No time zone
                // conversion is applied here.
                DateTimeProp dProp = (DateTimeProp) prop;

                if (dProp.getRegionType() == 2) {
                    sdf = new SimpleDateFormat(dateFormat + " " + timeFormat.get(tf));
                }
                result = sdf.format((Date) oldDate);
            }
        }
        return result;
    }
}
