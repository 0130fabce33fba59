/*
 * Paints one paper as an image: an optional background picture stretched over the whole paper,
 * then the page content. Every widget is handed to the view painter from PainterFactory. The
 * background picture is looked up by URL through the image share held in the context's shared
 * resources.
 */
package kd.bos.print.core.execute.render.painter.pwpainer.image;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.print.util.ImageFillUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.execute.render.painter.IPainter;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.PainterFactory;
import kd.bos.print.core.execute.render.painter.pwpainer.PaperPainter;
import kd.bos.print.core.execute.render.painter.share.AwtImageShare;
import kd.bos.print.core.execute.render.painter.share.ImageShare;
import kd.bos.print.core.model.widget.AbstractPrintWidget;

public class ImagePaperPainter extends PaperPainter {

    public ImagePaperPainter(PaintPaperInfo paperInfo) {
        super(paperInfo);
    }

    @Override
    protected IPainter getPainter(AbstractPrintWidget widget) {

        // Every widget, whatever its type, is drawn by the same view painter.
        return PainterFactory.get().getViewPainter();
    }

    @Override
    public void paint(Graphics g) {
        // The background goes first so the page content is drawn on top of it.
        paintBackGround(g);
        paintPage(g);
    }

    @Override
    protected void paintBackGround(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        R1PrintInfo r1PrintInfo = getPaperInfo().getR1PrintInfo();
        // Drawing is skipped when the print info turns the background off, when the URL is blank,
        // or when the image share yields no image.
        if (!r1PrintInfo.isShowBgImage()) {
            return;
        }
        String bgImageUrl = r1PrintInfo.getBgImageUrl();
        if(StringUtils.isBlank(bgImageUrl)) {
        	return;
        }
        ImageShare imageShare = context.getShareResource().getImageShare();
        AwtImageShare.ImageExt orGenImage = (AwtImageShare.ImageExt) imageShare.getOrGenImage(bgImageUrl);
        if (orGenImage == null) {
            return;
        }
        Dimension paperSize = paperInfo.getR1PrintInfo().getPaperSize();
        // The target area covers the full paper size converted from lom to points, starting at x 0
        // and y 1.
        Rectangle2D.Float paintReact = new Rectangle2D.Float(0, 1, (float) StyleUtil.lomToPt(paperSize.width), (float) StyleUtil.lomToPt(paperSize.height));
        ImageFillUtil.draw(g2d, orGenImage.getImage(), paintReact, (byte) 3);

    }
}
