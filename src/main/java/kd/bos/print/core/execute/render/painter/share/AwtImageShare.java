/*
 * Loads images by key through ImageUtil, decodes them into AWT images and caches them in the
 * shared ImageShare cache, counting each entry by the length of its source bytes.
 */
package kd.bos.print.core.execute.render.painter.share;

import java.awt.Image;

import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;

public class AwtImageShare extends ImageShare<AwtImageShare.ImageExt> {
    @Override
    protected ImageExt loadImage(String imageKey) throws Exception {
        byte[] imageByte = ImageUtil.getImageByUrl(imageKey);
        return new ImageExt(imageByte);
    }

    @Override
    protected long getSize(ImageExt image) {
        return image.size;
    }

    public static class ImageExt {
        private Image image;
        private long size;

        public ImageExt(byte[] imageByte) {
            image = ImageUtil.makeImage(imageByte);
            // The size is the byte length of the source data, not the decoded pixel memory, so the
            // cache limits count those bytes.
            size = imageByte.length;
        }

        public Image getImage() {
            return image;
        }
    }

}
