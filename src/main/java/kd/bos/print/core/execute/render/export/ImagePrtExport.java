/*
 * Draws the consecutive pages of one file onto a single tall image, stacked top to bottom, and
 * writes it as PNG. The first export of a file opens the stream and a white canvas; each export
 * paints one page and shifts the drawing origin down by a page height. endOne crops the canvas to
 * the pages drawn, saves it as an attachment and clears the state so the next export starts a new
 * file.
 */
package kd.bos.print.core.execute.render.export;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

import kd.bos.print.core.ctrl.print.util.KPrintUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.pwpainer.image.ImagePaperPainter;
import kd.bos.print.core.service.PrtAttach;

public class ImagePrtExport extends AbstractPrtExport<ImagePaperPainter>{

    /**
     * 一张图片
     */
    private BufferedImage image;

    private Graphics2D graphic;

    /**
     * Height in print points of the pages drawn so far in the current file; endOne crops to it.
     */
    private int drawHeight = 0;

    @Override
    public void export(ImagePaperPainter painter) {
        PaintPaperInfo paperInfo = painter.getPaperInfo();
        R1PrintInfo r1PrintInfo = paperInfo.getR1PrintInfo();
        int width = r1PrintInfo.getPaperSize().width;
        int height = r1PrintInfo.getPaperSize().height;
        int widthLom = (int) KPrintUtil.lomToPrintPoint(width);
        int heightLom = (int) KPrintUtil.lomToPrintPoint(height);
        // The first page of a file allocates a canvas 20 pages tall; the render captain ends a file
        // at 20 pages.
        if(os==null){
            begin(painter);
            int maxHeight = heightLom*20;
            image = new BufferedImage(widthLom, maxHeight, BufferedImage.TYPE_INT_RGB);
            graphic = image.createGraphics();
            graphic.setClip(0, 0, width,maxHeight);
            graphic.setColor(Color.white);
            graphic.fillRect(0, 0, width,maxHeight);

        }
        // Counted per page: with a page height of 1000 points, three pages give 3000.
        drawHeight += heightLom;
        painter.paint(graphic);
        // Moves the origin so the next page paints directly below this one.
        graphic.translate(0,KPrintUtil.lomToPrintPoint(height));
    }
    @Override
    public void endOne()throws Exception {
        // No page was exported since the last endOne, so there is nothing to write.
        if (os == null) {
            return ;
        }
        graphic.dispose();
        try {
            // Keeps only the drawn rows, e.g. 3 pages of 1000 on a 20000-tall canvas keep rows 0
            // to 2999.
            BufferedImage subimage = image.getSubimage(0, 0, image.getWidth(), drawHeight);
            //光绘出的图片大小不需要和某一页匹配，仅是包括了所有的页面即可。
            ImageIO.write(subimage, getFileNameSuffix(), os);
        } catch (IOException e) {
            log.error(e);
            throw new PrintException("-1", "Print page write to Image Error。");
        }
        String fileName = getFileName();
        os.flush();
        PrtAttach.AttachDetail attachDetail = new PrtAttach.AttachDetail();
        attachDetail.setFileName(fileName);
        attachDetail.setSource("B");
        attachDetail.setSeq(curFileIndex);
        String filePath = savePrtFile(attachDetail.getFileName(), os);
        attachDetail.setFilePath(filePath);
        attachList.add(attachDetail);
        os.close();

        // Clearing these makes the next export begin a new file and canvas.
        os = null;
        image = null;
        graphic=null;
        drawHeight = 0;
    }
    @Override
    protected String getFileNameSuffix() {
        return "png";
    }
}
