/*
 * Loads images by key through ImageUtil as com.lowagie Image objects for PDF output, and measures
 * each one by the length of its raw data.
 */
package kd.bos.print.core.execute.render.painter.share;

import com.lowagie.text.Image;

import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;

public class PdfImageShare extends ImageShare<Image> {
    @Override
    protected Image loadImage(String imageKey) throws Exception {
        byte[] imageByte = ImageUtil.getImageByUrl(imageKey);
        return Image.getInstance(imageByte);
    }

    @Override
    protected long getSize(Image image) {
        return image.getRawData().length;
    }
}
