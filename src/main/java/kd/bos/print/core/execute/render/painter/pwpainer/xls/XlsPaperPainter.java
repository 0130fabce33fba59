/*
 * Turns one page into a workbook page. It reads the paper size and margins from the paper info and
 * builds a `Paper` view that covers the whole sheet. Inside it sits a `Page` body inset by the
 * margins, holding the view painters translated from the page's widgets. The xls exporter then
 * turns the paper into an `XlsPaper`, which goes to the output helper together with the indents.
 * The indent setters must be called before `paint`, because `paint` only passes their current
 * values on, and unset indents are 0.
 */
package kd.bos.print.core.execute.render.painter.pwpainer.xls;

import java.awt.Dimension;
import java.util.List;

import kd.bos.print.core.ctrl.print.xls.R1PrintV2XExporter;
import kd.bos.print.core.ctrl.print.xls.output.OutputHelper;
import kd.bos.print.core.ctrl.print.xls.widget.XlsPaper;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.execute.ExecuteWorkFactory;
import kd.bos.print.core.execute.exporter.R1PrintW2VExporter;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.pwpainer.PaperPainter;
import kd.bos.print.core.model.ui.component.Page;
import kd.bos.print.core.model.ui.component.Paper;
import kd.bos.print.core.model.ui.component.PainterInfo;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWPage;

/**
 * Writes one page into a workbook: the page's widgets become a view paper (the body placed at the
 * margins), which is translated into an xls page and handed to the output helper.
 */
public class XlsPaperPainter extends PaperPainter {

    /** 左右边距。 */
    private int horIndetion;

    /** 上下边距。 */
    private int verIndetion;

    public XlsPaperPainter(PaintPaperInfo paperInfo) {
        super(paperInfo);
    }

    public void setHorIndetion(int horIndetion) {
        this.horIndetion = horIndetion;
    }

    public void setVerIndetion(int verIndetion) {
        this.verIndetion = verIndetion;
    }

    public void paint(R1PrintV2XExporter exporter, OutputHelper outputHelper) {
        PWPage pwPage = getPaintObj();
        R1PrintInfo r1PrintInfo = getPaperInfo().getR1PrintInfo();
        Dimension paperSize = r1PrintInfo.getPaperSize();

        Paper paper = new Paper(getPageIndex());
        paper.setPainterInfo(new PainterInfo(null));
        // The paper starts at the origin and covers the full paper size. The template sizes are in
        // lom and are converted to pixels.
        paper.setPainterBounds(0, 0, lomToPixel(paperSize.width), lomToPixel(paperSize.height));
        Page body = new Page();
        // Margins are subtracted in lom before converting. For example, a width of 2100 with left
        // and right margins of 100 gives a body at x = lomToPixel(100) with width
        // lomToPixel(1900).
        body.setPainterBounds(lomToPixel(r1PrintInfo.getMarginLeft()), lomToPixel(r1PrintInfo.getMarginTop()),
                lomToPixel(paperSize.width - r1PrintInfo.getMarginLeft() - r1PrintInfo.getMarginRight()),
                lomToPixel(paperSize.height - r1PrintInfo.getMarginTop() - r1PrintInfo.getMarginBottom()));
        R1PrintW2VExporter w2v = ExecuteWorkFactory.get().getW2VExporter();
        List<AbstractPrintWidget> children = pwPage.getChildren();
        for (AbstractPrintWidget widget : children) {
            // Widgets are translated without a paint context and added in child order.
            body.addPainter(w2v.translate(widget, null, getPaperInfo()));
        }
        paper.addPainter(body);

        // The cast relies on the exporter turning a `Paper` into an `XlsPaper`. Any other result
        // throws a `ClassCastException`.
        XlsPaper xlsPaper = (XlsPaper) exporter.translate(paper, null);
        xlsPaper.setPaintPaperInfo(getPaperInfo());
        // The vertical indent is passed before the horizontal one.
        outputHelper.handPaper(xlsPaper, verIndetion, horIndetion);
    }
}
