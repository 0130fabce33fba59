package kd.bos.print.core.execute.compute;

import java.awt.Rectangle;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;

import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWFooter;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;

/**
 * Dynamic paper: a page is laid out on very tall paper, then the sheet is cut to its content,
 * with the page footer moved up under the content. Example: content down to 1200, footer 80 and
 * margins 100 each give paper 1480 high.
 */
public class DynamicPaperProcess extends PaperProcess {

    @Override
    public void addPage(RenderCaptain renderCaptain, PWPage pwPage, PaintPaperInfo paperInfo) throws InterruptedException {
        List<AbstractPrintWidget> children = pwPage.getChildren();
        int bottom = 0;
        PWFooter footer = null;
        for (AbstractPrintWidget widget : children) {
            // Only a PWFooter of type "Footer" is moved. Other PWFooter widgets, such as a header,
            // count as content. With several footers, the last one is moved.
            if (widget instanceof PWFooter && "Footer".equals(widget.getType())) {
                footer = (PWFooter) widget;
            } else {
                // bottom starts at 0, so a page of only a footer is as high as the footer.
                bottom = Math.max(bottom, getBottom(widget));
            }
        }
        if (footer != null) {
            Rectangle rect = footer.getRectangle();
            // The footer keeps its x and sits right under the lowest content.
            rect.setLocation(rect.x, bottom);
            bottom += rect.height;
        }
        Rectangle pageRect = pwPage.getRectangle();
        // This resizes the page object itself, not a copy.
        pageRect.setSize(pageRect.width, bottom);

        // Cloned, so setting the height below does not change the print info shared by other
        // pages.
        R1PrintInfo printInfo = SerializationUtils.clone(paperInfo.getR1PrintInfo());
        printInfo.setPaperHeight(bottom + printInfo.getMarginTop() + printInfo.getMarginBottom());
        // Only the print info, template name and watermark are carried into the new paper info.
        PaintPaperInfo pageInfo = new PaintPaperInfo();
        pageInfo.setR1PrintInfo(printInfo);
        pageInfo.setTplName(paperInfo.getTplName());
        pageInfo.setWaterMark(paperInfo.getWaterMark());
        super.addPage(renderCaptain, pwPage, pageInfo);
    }

    /**
     * Lowest edge of a widget; a grid reaches down by the rows it output.
     */
    private static int getBottom(AbstractPrintWidget widget) {
        Rectangle rect = widget.getRectangle();
        if (!(widget instanceof AbstractPWGrid)) {
            return rect.y + rect.height;
        }
        int bottom = rect.y;
        // The grid's own rectangle height is not used; the rows it output give its reach.
        for (Object row : ((AbstractPWGrid) widget).getOutputRows()) {
            bottom += ((AbstractPWGridRow) row).getHeight();
        }
        return bottom;
    }
}
