/* Stand-in for the platform's kd.bos.entity.AppInfo: a business application's runtime information. */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppInfo {

    private final LocaleString name;
    private final boolean realRuntime;

    public AppInfo(LocaleString name, boolean realRuntime) {
        this.name = name;
        this.realRuntime = realRuntime;
    }

    public LocaleString getName() {
        return name;
    }

    /** False for an app that is only a prototype (not deployed). */
    public boolean isRealRuntime() {
        return realRuntime;
    }
}
