/*
 * Caches screen DPI lazily in a static field, -1 meaning unread; any Throwable from the toolkit
 * query yields 96 instead.
 */
package kd.bos.print.core.ctrl.common;

import java.awt.Toolkit;

public class KDToolkit {
    private static int currentDpi = -1;

    public static int getCurrentDpi() {
        if (currentDpi == -1) {
            try {
                currentDpi = Toolkit.getDefaultToolkit().getScreenResolution();
            } catch (Throwable e) {
                currentDpi = 96;
            }
        }
        return currentDpi;
    }

}
