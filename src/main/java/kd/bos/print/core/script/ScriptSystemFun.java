package kd.bos.print.core.script;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.service.InteTimeZone;

/**
 * System functions a template formula may call by name, e.g. "now()".
 */
public class ScriptSystemFun {

    /**
     * Print time, written in the system time zone.
     */
    public String now() {
        // Reads the clock on each call, so two calls within one print can return different times.
        return InteTimeZone.getSysTimeZone().format(new Date());
    }

    /**
     * Name of the user printing.
     */
    public String getUserName() {
        return RequestContext.get().getUserName();
    }
}
