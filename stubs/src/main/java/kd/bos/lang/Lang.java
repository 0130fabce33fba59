/* Stand-in for the platform's kd.bos.lang.Lang: the languages a request can run in. */
package kd.bos.lang;

import java.util.Locale;

import kd.bos.context.RequestContext;

public enum Lang {

    zh_CN(Locale.SIMPLIFIED_CHINESE), zh_TW(Locale.TRADITIONAL_CHINESE), en_US(Locale.US);

    private final Locale locale;

    Lang(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public static Lang from(String name) {
        return valueOf(name);
    }

    public static Lang get() {
        return RequestContext.get().getLang();
    }
}
