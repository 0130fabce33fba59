package kd.bos.print.core.ctrl.reportone.r1.common.designercore.util;

import kd.bos.print.core.ctrl.common.KDToolkit;

/**
 * 设计器的单位换算：lom为0.1毫米（1英寸=254lom），磅为1/72英寸，像素按当前DPI（无屏幕时96）。结果四舍五入为整数。
 */
public final class Util {

    private Util() {
    }

    public static int lom2Pixel(int lom) {
        return (int) Math.round(lom * KDToolkit.getCurrentDpi() / 254d);
    }

    public static int pixel2Lom(int pixel) {
        return (int) Math.round(pixel * 254d / KDToolkit.getCurrentDpi());
    }

    /** Converts a pixel position measured from the origin pixel. */
    public static int pixel2Lom(int pixel, int origin) {
        return pixel2Lom(pixel - origin);
    }

    public static int pound2Pixel(int pound) {
        return (int) Math.round(pound * KDToolkit.getCurrentDpi() / 72d);
    }
}
