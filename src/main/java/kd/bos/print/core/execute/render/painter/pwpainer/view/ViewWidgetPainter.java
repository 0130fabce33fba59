package kd.bos.print.core.execute.render.painter.pwpainer.view;

import java.awt.Graphics;
import java.awt.Graphics2D;

import kd.bos.print.core.execute.ExecuteWorkFactory;
import kd.bos.print.core.execute.render.painter.BasePWPainter;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.PainterInfo;
import kd.bos.print.core.model.widget.AbstractPrintWidget;

/**
 * Paints a widget through the view model: the widget is translated into its view painter, which
 * is painted at the widget's position (the graphics' origin is the page's content area).
 */
public class ViewWidgetPainter extends BasePWPainter<AbstractPrintWidget> {

    @Override
    public void paint(Graphics g) {
        AbstractPrintWidget widget = getPaintObj();
        IPainter view = ExecuteWorkFactory.get().getW2VExporter().translate(widget, getPaintContext(), getPaperInfo());
        // A copy keeps the translation off the caller's graphics, and finally disposes it even
        // when painting throws.
        Graphics2D g2d = (Graphics2D) g.create();
        try {
            // The view paints from its own top-left, so the origin is moved to its position first.
            g2d.translate(view.getX(), view.getY());
            view.painting(g2d, new PainterInfo(null));
        } finally {
            g2d.dispose();
        }
    }
}
