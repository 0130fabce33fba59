/*
 * Chooses and caches a painter for each kind of widget on the current thread. get returns a
 * per-thread factory that is created on first use. getPainter maps a widget to a key and reuses
 * one painter instance per key, so callers must add the paint object again before each paint. QR
 * codes, pictures and rich text have their own keys; every other widget, including a barcode that
 * is not a QR code, falls back to ViewWidgetPainter under oldPainter.
 */
package kd.bos.print.core.execute.render.painter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.MapField;
import kd.bos.print.core.execute.render.painter.pwpainer.PicturePainter;
import kd.bos.print.core.execute.render.painter.pwpainer.QRCodePainter;
import kd.bos.print.core.execute.render.painter.pwpainer.RichTextPainter;
import kd.bos.print.core.execute.render.painter.pwpainer.view.ViewWidgetPainter;
import kd.bos.print.core.model.ui.view.LabelCellViewPainter;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.model.widget.PWRichText;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.util.ThreadLocals;

public class PainterFactory {

    private static final String OLD_PAINTER = "oldPainter";

    /**
     * One factory per thread, so cached painters and their mutable state stay within a single
     * thread.
     */
    private static ThreadLocal<PainterFactory> current = ThreadLocals.create();

    private Map<String, IPainter> painterMap = new HashMap<>();

    private static void set(PainterFactory rc) {
        current.set(rc);
    }

    public static PainterFactory get() {
        PainterFactory rc = current.get();
        // A factory is created and stored the first time a thread asks for one.
        if (rc == null) {
            set(new PainterFactory());
        }
        return current.get();
    }

    public IPainter getPainter(AbstractPrintWidget widget) {
        String painterKey = getPainterKey(widget);
        return getPainter(painterKey);
    }

    public IPainter getViewPainter() {
        return getPainter(OLD_PAINTER);
    }

    private IPainter getPainter(String painterKey) {
        IPainter painter = painterMap.get(painterKey);
        if (painter == null) {
            if ("QRCodePainter".equals(painterKey)) {
                painter = new QRCodePainter();
            } else if ("PicturePainter".equals(painterKey)) {
                painter = new PicturePainter();
            } else if ("PWRichText".equals(painterKey)) {
                painter = new RichTextPainter();
            } else {
                painter = new ViewWidgetPainter();
            }
            // Cached under the key, so later widgets of the same kind receive this same instance.
            painterMap.put(painterKey, painter);
        }
        return painter;
    }

    public void release() {
        // Only delegates to LabelCellViewPainter.release; the painter cache and the thread-local
        // factory are left unchanged.
        LabelCellViewPainter.release();
    }

    private String getPainterKey(AbstractPrintWidget widget) {
        if (widget instanceof PWBarcode) {
            Field outputValue = widget.getOutputValue();
            if (outputValue instanceof MapField) {
                MapField mapField = (MapField) outputValue;
                // Example: a barcode whose map holds barcodeType QR_CODE gets the key
                // QRCodePainter; any other type, or a value that is not a MapField, gets
                // oldPainter.
                Map value = (Map) mapField.getValue();
                String type = (String) value.get("barcodeType");
                if ("QR_CODE".equals(type)) {
                    return QRCodePainter.class.getSimpleName();
                }
            }
            return OLD_PAINTER;
        } else if (widget instanceof PWPicture) {
            return PicturePainter.class.getSimpleName();
        } else if (widget instanceof PWRichText) {
            // The rich-text key is the widget's simple class name, which matches the PWRichText
            // branch in getPainter.
            return PWRichText.class.getSimpleName();
        }
        return OLD_PAINTER;
    }
}
