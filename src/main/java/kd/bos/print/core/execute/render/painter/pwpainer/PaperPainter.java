/*
 * Paints one template page. The optional background image goes straight into the PDF template, and
 * then each child widget is painted by a painter from PainterFactory. Each child gets a fresh
 * Graphics copy shifted by the page margins. Its painter receives the widget, this page's paint
 * context and the paper info just before paint, because factory painters are reused across
 * widgets. The page must already be set as the paint object before paint, getPageIndex or
 * getTplKey are called.
 */
package kd.bos.print.core.execute.render.painter.pwpainer;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.execute.render.painter.APaperPainter;
import kd.bos.print.core.execute.render.painter.IPainter;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.PainterFactory;
import kd.bos.print.core.execute.render.painter.share.PdfImageShare;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.unitest.PrintUntiTestPluginProxy;

public class PaperPainter extends APaperPainter<PWPage> {

    private Log log = LogFactory.getLog(this.getClass());

    /**
     * Paper info is fixed at construction; the paint object and context are set afterwards.
     */
    public PaperPainter(PaintPaperInfo paperInfo) {
        this.setPaperInfo(paperInfo);
    }

    @Override
    public void paint(Graphics g) {
        // The background is added to the PDF template before any widget content.
        this.paintBackGround(g);
        this.paintPage(g);
    }

    protected void paintPage(Graphics g) {
        R1PrintInfo r1PrintInfo = paperInfo.getR1PrintInfo();
        int marginLeft = r1PrintInfo.getMarginLeft();
        int marginTop = r1PrintInfo.getMarginTop();
        // 遍历子控件
        PWPage pwPage = getPaintObj();
        List<AbstractPrintWidget> children = pwPage.getChildren();
        for (AbstractPrintWidget widget : children) {
            // 建立图形副本
            Graphics2D g2d = (Graphics2D) g.create();
            // Margins are converted from lom to pixels; the shift lives only on this copy, which
            // is disposed after the widget, so it does not build up across children.
            g2d.translate(lomToPixel(marginLeft), lomToPixel(marginTop));
            IPainter painter = getPainter(widget);
            painter.addPaintObj(widget);
            // Context and paper info are set on every pass because the factory can return the same
            // painter for many widgets and pages.
            painter.setPaintContext(this.getPaintContext());
            painter.setPaperInfo(this.getPaperInfo());
            painter.paint(g2d);
            // 释放资源
            g2d.dispose();
        }
    }

    protected IPainter getPainter(AbstractPrintWidget widget) {
        IPainter painter = PainterFactory.get().getPainter(widget);
        return painter;
    }

    protected void paintBackGround(Graphics g) {
        R1PrintInfo r1PrintInfo = this.getPaperInfo().getR1PrintInfo();
        // Painting ends quietly when the background is turned off, the URL is blank, or the image
        // share returns no image.
        if (!r1PrintInfo.isShowBgImage()) {
            return;
        }
        String bgImageUrl = r1PrintInfo.getBgImageUrl();
        if (StringUtils.isBlank(bgImageUrl)) {
            return;
        }
        // The cast requires the context's image share to be a PdfImageShare.
        PdfImageShare imageShare = (PdfImageShare) context.getShareResource().getImageShare();
        Image image = imageShare.getOrGenImage(bgImageUrl);
        if (image == null) {
            return;
        }
        Dimension paperSize = r1PrintInfo.getPaperSize();
        float imageWidth = image.getWidth();
        float imageHeight = image.getHeight();

        imageWidth = StyleUtil.pixelToLom((long) imageWidth);
        imageHeight = StyleUtil.pixelToLom((long) imageHeight);

        // The image is only scaled down. Example: an image 3000 lom wide on paper 2100 lom wide
        // gives a rate of about 1.43, so it becomes 2100 wide with its height scaled by the same
        // rate. A narrower image keeps rate 1 and its own size.
        float xRate = imageWidth / paperSize.width;
        if (xRate <= 1) {
            xRate = 1f;
        }
        imageWidth = imageWidth / xRate;
        imageHeight = imageHeight / xRate;
        addImage(image, imageWidth, imageHeight, 0, 0);
    }

    /**
     * Unlike the inherited version, no margins are added, so the background is placed from the
     * paper's top-left corner.
     */
    protected void addImage(Image image, float widthLom, float heightLom, float xLom, float yLom) {
        paperInfo.getR1PrintInfo();
        // The top edge is turned into the bottom edge before y is flipped against the paper height
        // for PDF's bottom-up coordinates.
        yLom = yLom + heightLom;
        Dimension paperSize = paperInfo.getR1PrintInfo().getPaperSize();
        int rHeight = paperSize.height;
        try {
            float width = (float) StyleUtil.lomToPt(widthLom);
            float height = (float) StyleUtil.lomToPt(heightLom);
            float x = (float) StyleUtil.lomToPt(xLom);
            float y = (float) StyleUtil.lomToPt(rHeight - yLom);

            context.getPdftemplate().addImage(image, width, 0, 0, height, x, y);
            PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
            if (pluginProxy != null) {
                pluginProxy.fireUnitestPlugin(PrintUntiTestPluginProxy.Method.BeforePaintImg,getPaintObj(),image,width, height, x, y);
            }
        } catch (DocumentException e) {
            this.log.error("添加图片失败：", e);
        }
    }

    @Override
    public int getPageIndex() {
        // Reads from the page object, so addPaintObj must have been called first.
        return this.getPaintObj().getPageIndex();
    }

    @Override
    public String getTplKey() {
        return this.getPaintObj().getKey();
    }

    @Override
    public String getTplName() {
        return super.getTplName();
    }
}
