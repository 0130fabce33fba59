/* Stand-in for the platform's kd.bos.service.InteTimeZone: the system time zone, from the setting (system property)
   "kd.sys.timezone", by default the zone of this machine; dates are formatted in it. */
package kd.bos.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class InteTimeZone {

    private final TimeZone timeZone;

    private InteTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public static InteTimeZone getSysTimeZone() {
        String id = System.getProperty("kd.sys.timezone");
        return new InteTimeZone(id == null ? TimeZone.getDefault() : TimeZone.getTimeZone(id));
    }

    public String format(Date date) {
        return format(date, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    }

    public String format(Date date, SimpleDateFormat sdf) {
        SimpleDateFormat copy = (SimpleDateFormat) sdf.clone();
        copy.setTimeZone(timeZone);
        return copy.format(date);
    }
}
