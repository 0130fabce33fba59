/*
 * Encodes a text as a 2D code with ZXing and writes it as an image to a stream.
 * generateBarcodePicture builds the encoding hints from the config, encodes into a BitMatrix, and
 * turns that into an RGB image with toImage. It then optionally turns the image by whole quarter
 * turns in rotate. Finally it hands the image to ImageIO in the requested format.
 */
package kd.bos.print.core.model.widget.barcode;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * Draws 2D codes (QR code, Data Matrix, PDF 417) as pictures.
 */
public final class QRCodeUtils {

    private QRCodeUtils() {
    }

    /**
     * Writes the code of config "barcode" as a picture of config "width" x "height" pixels in the
     * format of config "suffix" (png by default). Optional: "errorCorrectionLevel" (L, M, Q, H)
     * and "rotate" (degrees, a multiple of 90).
     */
    public static void generateBarcodePicture(OutputStream os, BarcodeFormat format, Map config) throws IOException {
        // "width" and "height" must be present as Numbers. A missing entry fails with a
        // NullPointerException on intValue.
        int width = ((Number) config.get("width")).intValue();
        int height = ((Number) config.get("height")).intValue();
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 0);
        Object level = config.get("errorCorrectionLevel");
        // The error-correction level is honoured only for QR codes, and blank values are skipped.
        // The value is trimmed and upper-cased, so " h " selects H.
        if (format == BarcodeFormat.QR_CODE && level != null && !level.toString().trim().isEmpty()) {
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(level.toString().trim().toUpperCase()));
        }
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode((String) config.get("barcode"), format, width, height, hints);
        } catch (WriterException e) {
            // Encoding failures surface as IOException. An IllegalArgumentException from ZXing,
            // for example for a bad size, is not caught here.
            throw new IOException(e);
        }
        BufferedImage image = toImage(matrix);
        Object rotate = config.get("rotate");
        if (rotate != null && !rotate.toString().trim().isEmpty()) {
            image = rotate(image, Integer.parseInt(rotate.toString().trim()));
        }
        Object suffix = config.get("suffix");
        // ImageIO returns false and writes nothing when no writer exists for the suffix, and that
        // return value is not checked.
        ImageIO.write(image, suffix == null ? "png" : suffix.toString(), os);
    }

    static BufferedImage toImage(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Set bits become black pixels, and unset bits white.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return image;
    }

    private static BufferedImage rotate(BufferedImage image, int degrees) {
        // Degrees are truncated to whole quarter turns and normalised to 0..3. For example, -90
        // gives 3, 450 gives 1, and 45 gives 0, which leaves the image unchanged.
        int quarters = ((degrees / 90) % 4 + 4) % 4;
        if (quarters == 0) {
            return image;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        AffineTransform at = new AffineTransform();
        // The translation moves the rotated image back into positive coordinates. For one quarter
        // turn, a point (x, y) maps to (h - y, x).
        if (quarters == 1) {
            at.translate(h, 0);
        } else if (quarters == 2) {
            at.translate(w, h);
        } else {
            at.translate(0, w);
        }
        at.rotate(Math.toRadians(90.0 * quarters));
        // For quarter turns 1 and 3, width and height swap.
        BufferedImage rotated = new BufferedImage(quarters == 2 ? w : h, quarters == 2 ? h : w, BufferedImage.TYPE_INT_RGB);
        new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(image, rotated);
        return rotated;
    }
}
