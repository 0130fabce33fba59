/*
 * Static conversions between lom, points and pixels; the pixel ones scale by the current DPI, read
 * anew on each call.
 */
package kd.bos.print.core.ctrl.kdf.util.style;

import kd.bos.print.core.ctrl.common.KDToolkit;

/**
 * 单位换算：lom为0.1毫米（1英寸=254lom），pt为1/72英寸，像素按当前DPI（无屏幕时96）。
 */
public final class StyleUtil {

    private static final double LOM_PER_INCH = 254d;

    private static final double PT_PER_INCH = 72d;

    private StyleUtil() {
    }

    public static float lomToPixel(int lom) {
        // At 96 DPI, 254 lom gives 254 * 96 / 254 = 96 pixels.
        return (float) (lom * KDToolkit.getCurrentDpi() / LOM_PER_INCH);
    }

    public static float pixelToLom(long pixel) {
        return (float) (pixel * LOM_PER_INCH / KDToolkit.getCurrentDpi());
    }

    public static double lomToPt(double lom) {
        // Needs no DPI: 254 lom gives 72 pt.
        return lom * PT_PER_INCH / LOM_PER_INCH;
    }

    public static double pixelToPt(long pixel) {
        return pixel * PT_PER_INCH / KDToolkit.getCurrentDpi();
    }
}
