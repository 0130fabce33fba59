/*
 * Checks that StyleUtil and Util agree on one inch: 254 lom units (tenths of a millimetre, since
 * 25.4 mm make an inch), 72 points, and the current dpi in pixels.
 */
package kd.bos.print.core.ctrl.kdf.util.style;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.ctrl.common.KDToolkit;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;

class UnitConversionTest {

    @Test
    void oneInchIs254LomAnd72PointsAndDpiPixels() {
        // The dpi is read at run time, so the expected values follow the machine's setting.
        int dpi = KDToolkit.getCurrentDpi();
        assertEquals(72d, StyleUtil.lomToPt(254), 1e-9);
        assertEquals(dpi, StyleUtil.lomToPixel(254), 1e-4);
        assertEquals(254f, StyleUtil.pixelToLom(dpi), 1e-4);
        assertEquals(72d, StyleUtil.pixelToPt(dpi), 1e-9);
        // Util works in integers, so these results are compared exactly.
        assertEquals(dpi, Util.lom2Pixel(254));
        assertEquals(254, Util.pixel2Lom(dpi));
        assertEquals(dpi, Util.pound2Pixel(72));
    }
}
