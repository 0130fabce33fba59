package kd.bos.print.core.execute.compute;

import java.util.List;

import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.export.AbstractPrtExport;
import kd.bos.print.core.execute.render.export.ImagePrtExport;
import kd.bos.print.core.execute.render.painter.APaperPainter;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.pwpainer.image.ImagePaperPainter;
import kd.bos.print.core.execute.render.painter.share.AwtImageShare;

/**
 * Page computation for PNG output: pages are painted with AWT into images, the pages of one file
 * stacked into one picture.
 */
public class ImagePageCompute extends PrintPageCompute {

    public ImagePageCompute(List<RuntimeModel> runModelList) {
        super(runModelList);
    }

    @Override
    protected RenderCaptain createPainterCaptain() {
        // Each call returns a new captain bound to this computation's execute life, so no render
        // state carries over from an earlier computation.
        return new ImageRenderCaptain(getExecuteLife());
    }

    private static class ImageRenderCaptain extends RenderCaptain {

        ImageRenderCaptain(ExecuteLife executeLife) {
            super(executeLife);
            // Images are drawn with AWT, so pictures are cached as AWT images.
            shareResource.setImageShare(new AwtImageShare());
            // The exporter's canvas holds 20 pages, so a file ends at 20 pages.
            maxPagesPerFile = 20;
        }

        @Override
        protected AbstractPrtExport createExport() {
            // Each call returns a new exporter, so exporters never share a canvas.
            return new ImagePrtExport();
        }

        @Override
        public APaperPainter createPaperPainter(PaintPaperInfo paperInfo) {
            // Every sheet of paper in PNG output is painted by an AWT image painter.
            return new ImagePaperPainter(paperInfo);
        }
    }
}
