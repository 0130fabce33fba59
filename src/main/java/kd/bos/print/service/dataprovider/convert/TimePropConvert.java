/*
 * Formats a seconds-of-day value as a time of day, using the time pattern that the
 * internationalization service holds for the current user.
 */
package kd.bos.print.service.dataprovider.convert;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import kd.bos.context.RequestContext;
import kd.bos.inte.api.IInteService;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;
import kd.bos.service.ServiceFactory;

/**
 * 时间字段：the value is the second of the day (e.g. 49530); prints it in the user's time
 * format, e.g. "13:45:30".
 */
public class TimePropConvert extends BaseConvert {

    @Override
    public Field convertToField(PropertyObject propObject) {
        Object value = propObject.getValue();
        int seconds = value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        // The pattern is the map entry "timeFormat"; with the pattern "HH:mm:ss" the example 49530
        // prints 13:45:30.
        String timeFormat = inteService.getTimeFormat(RequestContext.get().getCurrUserId()).get("timeFormat");
        // ofSecondOfDay accepts 0 to 86399; 49530 = 13*3600 + 45*60 + 30, i.e. 13:45:30.
        LocalTime time = LocalTime.ofSecondOfDay(seconds);
        return new TextField(time.format(DateTimeFormatter.ofPattern(timeFormat)));
    }
}
