/*
 * Places images into the paint context's PDF template from lom coordinates offset by the paper
 * margins. PDF y grows upward from the bottom, so both methods flip y against the paper height.
 * addImage stretches the image to the requested box. addImageOri keeps the image's own size and
 * puts it in a template of the box's size, aligned to the template's top-left.
 */
package kd.bos.print.core.execute.render.painter.pwpainer;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfTemplate;

import java.awt.Dimension;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.execute.render.painter.BasePWPainter;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.unitest.PrintUntiTestPluginProxy;

public class BaseImagePainter<T extends AbstractPrintWidget> extends BasePWPainter<T> {


    protected void addImage(Image image, float widthLom, float heightLom, float xLom, float yLom) {
        R1PrintInfo r1PrintInfo = paperInfo.getR1PrintInfo();
        int marginLeft = r1PrintInfo.getMarginLeft();
        int marginTop = r1PrintInfo.getMarginTop();
        // yLom becomes the distance from the paper top to the image's bottom edge, because the
        // image is placed by its lower-left corner. Example: marginTop 100, y 200 and height 50
        // give 350, and with a paper height of 2970 the PDF y is lomToPt(2620).
        yLom = marginTop + yLom + heightLom;
        Dimension paperSize = paperInfo.getR1PrintInfo().getPaperSize();
        int rHeight = paperSize.height;
        try {
            float width = (float) StyleUtil.lomToPt(widthLom);
            float height = (float) StyleUtil.lomToPt(heightLom);
            float x = (float) StyleUtil.lomToPt(marginLeft + xLom);
            float y = (float) StyleUtil.lomToPt(rHeight - yLom);
            // The matrix width,0,0,height scales the image to the box with no rotation or skew and
            // places it at x,y.
            context.getPdftemplate().addImage(image, width, 0, 0, height, x, y);

            /*
             * 测试过程获取值测试用的拦截器，用于API测试中
             * 记录图片加入的地方
             */
            PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
            // The proxy receives the final point values only when one is registered.
            if (pluginProxy != null) {
                pluginProxy.fireUnitestPlugin(PrintUntiTestPluginProxy.Method.BeforePaintImg,getPaintObj(),image,width, height, x, y);
            }
        } catch (DocumentException e) {
            // A failed add is logged and skipped, so the caller keeps painting other widgets.
            this.log.error("添加图片失败：", e);
        }
    }

    protected void addImageOri(Image image, float widthLom, float heightLom, float xLom, float yLom) {
        R1PrintInfo r1PrintInfo = paperInfo.getR1PrintInfo();
        int marginLeft = r1PrintInfo.getMarginLeft();
        int marginTop = r1PrintInfo.getMarginTop();
        yLom = marginTop + yLom + heightLom;
        Dimension paperSize = paperInfo.getR1PrintInfo().getPaperSize();
        int rHeight = paperSize.height;
        try {
            // Image sizes are cast to whole pixels in pixelToPt before conversion to points.
            float imageWidth = pixelToPt(image.getWidth());
            float imageHeight = pixelToPt(image.getHeight());
            float width = (float) StyleUtil.lomToPt(widthLom);
            float height = (float) StyleUtil.lomToPt(heightLom);
            PdfTemplate pdfTemplate = context.getPdftemplate().createTemplate(width, height);
            // The y of height minus imageHeight puts the image's top at the template's top edge.
            pdfTemplate.addImage(image, imageWidth, 0, 0, imageHeight, 0, height - imageHeight);
            float x = (float) StyleUtil.lomToPt(marginLeft + xLom);
            float y = (float) StyleUtil.lomToPt(rHeight - yLom);
            context.getPdftemplate().addTemplate(pdfTemplate, x, y);
        } catch (DocumentException e) {
            this.log.error("添加图片失败：", e);
        }
    }
}
