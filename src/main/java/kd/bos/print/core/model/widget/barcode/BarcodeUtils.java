package kd.bos.print.core.model.widget.barcode;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Paints one-dimensional barcodes.
 */
public final class BarcodeUtils {

    private BarcodeUtils() {
    }

    /**
     * Paints the code of config "barcode" in the type of config "barcodeType" (CODE_128 when
     * missing) into a width x height area at the origin of g. With config "showText" true the
     * text is written centred under the bars. Nothing is painted for a text the type cannot
     * encode.
     */
    public static void paintBarcode(Graphics g, int width, int height, Map config) {
        String text = (String) config.get("barcode");
        Object type = config.get("barcodeType");
        // An unknown type name throws IllegalArgumentException here, outside the try below.
        BarcodeFormat format = type == null ? BarcodeFormat.CODE_128 : BarcodeFormat.valueOf(type.toString());
        boolean showText = Boolean.TRUE.equals(config.get("showText"));

        int barHeight = height;
        FontMetrics fm = null;
        if (showText) {
            // The font size is a sixth of the height but at least 8, e.g. height 60 gives 10. The
            // bars get the height that the text line leaves.
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, height / 6)));
            fm = g.getFontMetrics();
            barHeight = height - fm.getHeight();
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // No quiet zone is added, so the bars start at x 0.
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix matrix;
        try {
            // A bar height of at least 1 keeps the height asked of the encoder positive when the
            // text takes the whole area.
            matrix = new MultiFormatWriter().encode(text, format, width, Math.max(1, barHeight), hints);
        } catch (WriterException | IllegalArgumentException e) {
            // A text the type cannot encode ends here with nothing painted.
            return;
        }
        g.setColor(Color.BLACK);
        int matrixWidth = matrix.getWidth();
        // Row 0 is enough because a 1D code has the same bars in every row. Columns past the width
        // of the area are not painted.
        for (int x = 0; x < matrixWidth && x < width; x++) {
            if (matrix.get(x, 0)) {
                g.fillRect(x, 0, 1, barHeight);
            }
        }
        if (showText) {
            int textWidth = fm.stringWidth(text);
            // The baseline sits one descent above the bottom, so descenders stay inside the area.
            // A text wider than the area starts at x 0.
            g.drawString(text, Math.max(0, (width - textWidth) / 2), height - fm.getDescent());
        }
    }
}
