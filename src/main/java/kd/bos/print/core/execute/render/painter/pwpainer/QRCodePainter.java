/*
 * Draws a square QR code centred in the widget rectangle. The side is the smaller rectangle
 * dimension; it is written into the widget's config map together with the png suffix, and the map
 * is passed to QRCodeUtils. The generated image is cached in the shared image resource under a key
 * built from side and text, so a repeated code of the same size skips generation.
 */
package kd.bos.print.core.execute.render.painter.pwpainer;

import com.google.zxing.BarcodeFormat;
import com.lowagie.text.Image;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.data.field.MapField;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.print.core.model.widget.barcode.QRCodeUtils;

public class QRCodePainter extends BaseImagePainter<PWBarcode> {

    private Log log = LogFactory.getLog(PicturePainter.class);

    @Override
    public void paint(Graphics g) {
        PWBarcode pwBarcode = getPaintObj();
        MapField mapField = (MapField) pwBarcode.getOutputValue();
        Map config = (Map) mapField.getValue();
        Rectangle rectangle = pwBarcode.getRectangle();
        int width = rectangle.width;
        int height = rectangle.height;
        boolean widthSmaller = width < height;
        long drawWidth = widthSmaller ? width : height;
        // These puts change the widget's own output map, so the entries stay on the widget after
        // painting.
        config.put("suffix", "png");
        config.put("width", drawWidth);
        config.put("height", drawWidth);

        // 二维码类型
        BarcodeFormat format = Enum.valueOf(BarcodeFormat.class, config.get("barcodeType").toString());
        String barText = (String) config.get("barcode");
        // 尝试从缓存取
        String imageKey = "QRCode-" + drawWidth + "-" + barText;
        Image image = (Image) getPaintContext().getShareResource().getImageShare().getImageFromCache(imageKey);
        if (image == null) {
            // 尝试生成新的二维码
            try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                QRCodeUtils.generateBarcodePicture(os, format, config);
                // 生成合适的二维码图片
                image = Image.getInstance(os.toByteArray());
                // 缓存下
                getPaintContext().getShareResource().getImageShare().cacheImage(imageKey, image);
            } catch (Exception e) {
                this.log.error("生成二维码失败", e);
                // On any generation failure the error is logged and nothing is drawn.
                return;
            }
        }
        float drawX = rectangle.x;
        float drawY = rectangle.y;
        if (widthSmaller) {
            // Long division drops half units. Example: a 300 by 200 rectangle gives side 200 and
            // moves x by 50, and a 200 by 300 one moves y by 50; a square goes to the else branch
            // and moves x by 0.
            drawY += (height - drawWidth) / 2;
        } else {
            drawX += (width - drawWidth) / 2;
        }
        // 画二维码
        addImage(image, drawWidth, drawWidth, drawX, drawY);

    }
}
