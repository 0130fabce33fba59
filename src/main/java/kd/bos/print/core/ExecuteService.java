/*
 * Static shortcuts that fetch the attach, user and font services from the service proxy of the
 * ExecuteContext current for this thread, so they work only while a print context is set up.
 * getDefaultFont and getUserId go one step further and ask the font or user service for the value.
 */
package kd.bos.print.core;

import kd.bos.print.core.service.IAttachService;
import kd.bos.print.core.service.IFontService;
import kd.bos.print.core.service.IUserService;
import kd.bos.print.core.service.PrtFont;

/**
 * Shortcuts to the services registered for the print running on this thread
 * (ExecuteContext.get().getServiceProxy()).
 */
public final class ExecuteService {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private ExecuteService() {
    }

    public static IAttachService getAttachService() {
        return ExecuteContext.get().getServiceProxy().getAttachService();
    }

    public static IUserService getUserService() {
        return ExecuteContext.get().getServiceProxy().getUserService();
    }

    public static IFontService getFontService() {
        return ExecuteContext.get().getServiceProxy().getFontService();
    }

    public static PrtFont getDefaultFont() {
        return getFontService().getDefaultFont();
    }

    public static long getUserId() {
        return getUserService().getUserId();
    }
}
