/*
 * Draws a picture widget whose value names an image, and then draws its border. A TextField value
 * is treated as an image key. Any other value that is not an image field, a blank key, or a
 * missing image ends painting with nothing drawn. Scale type 0 keeps the image's natural size
 * within the box, and any other value fits the image proportionally. Both modes inset the image
 * when a left border exists.
 */
package kd.bos.print.core.execute.render.painter.pwpainer;

import com.lowagie.text.Image;

import java.awt.Graphics;
import java.awt.Rectangle;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.model.ui.view.StyleRender;
import kd.bos.print.core.model.widget.PWPicture;

public class PicturePainter extends BaseImagePainter<PWPicture> {

    @Override
    public void paint(Graphics g) {
        PWPicture paintObj = getPaintObj();

        Field field = paintObj.getOutputValue();
        if (field instanceof TextField) {
            field = new ImageField(((TextField) field).getValue());
        }
        if (!(field instanceof ImageField)) {
            return;
        }
        ImageField outputValue = (ImageField) field;
        String imageKey = outputValue.getValue();
        if (StringUtils.isBlank(imageKey)) {
            return;
        }
        Image image = (Image) context.getShareResource().getImageShare().getOrGenImage(imageKey);
        if (image == null) {
            return;
        }
        // 处理图片
        int scaleType = paintObj.getScaleType();
        if (0 == scaleType) {
            drawImageOri(paintObj, image);
        } else {
            drawImageScale(paintObj, image);
        }
        // 处理边框
        drawBorder(g, paintObj);
    }

    private void drawImageOri(PWPicture paintObj, Image image) {
        Rectangle rectangle = paintObj.getRectangle();
        Style style = paintObj.getStyle();
        // 边框
        float move = 0;
        // Only the left border is checked, and its width is used for every side when insetting.
        if (!style.getBorder(Styles.Position.LEFT).isNull()) {
            int width = style.getBorderLineStyle(Styles.Position.LEFT).getWidth();
            // 离开边框1像素
            move = pixelToLom(width) + 1;
        }
        addImageOri(image, rectangle.width - move * 2, rectangle.height - move * 2, rectangle.x + move / 2, rectangle.y + move);
    }

    private void drawImageScale(PWPicture paintObj, Image image) {
        Rectangle rectangle = paintObj.getRectangle();
        float imageWidth = image.getWidth();
        float imageHeight = image.getHeight();
        // 按比例缩放
        float xRate = imageWidth / rectangle.width;
        float yRate = imageHeight / rectangle.height;
        float rate = (xRate > yRate) ? xRate : yRate;
        // When both ratios are equal, the width branch is taken.
        if (rate == xRate) {
            imageWidth = rectangle.width;
            imageHeight = imageHeight / rate;
        } else {
            imageWidth = imageWidth / rate;
            imageHeight = rectangle.height;
        }
        Style style = paintObj.getStyle();
        // 边框
        float move = 0;
        if (!style.getBorder(Styles.Position.LEFT).isNull()) {
            int width = style.getBorderLineStyle(Styles.Position.LEFT).getWidth();
            // Unlike drawImageOri, the extra 1 for the gap beside the border is not added here.
            move = pixelToLom(width);
            imageWidth -= move * 2;
            imageHeight -= move * 2;
        }
        addImage(image, imageWidth, imageHeight, rectangle.x + move / 2, rectangle.y + move);
    }

    private void drawBorder(Graphics g, PWPicture paintObj) {
        // 边框
        Style style = paintObj.getStyle();
        // With no left border, no borders are drawn at all.
        if (style.getBorder(Styles.Position.LEFT).isNull()) {
            return;
        }
        Rectangle rectangle = paintObj.getRectangle();
        // Borders are drawn on the Graphics in pixels, while the image went to the PDF template in
        // points.
        StyleRender.drawBorders(this.lomToPixel(rectangle.x), this.lomToPixel(rectangle.y), this.lomToPixel(rectangle.width),
                this.lomToPixel(rectangle.height), style, g);
    }

}
