/*
 * Common base for widget painters that adds a logger named after the concrete subclass; its paint
 * draws nothing, so subclasses supply the drawing.
 */
package kd.bos.print.core.execute.render.painter;

import java.awt.Graphics;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.model.widget.AbstractPrintWidget;

/**
 * 打印控件绘制的基类
 * <p>
 * 本类继承了BasePainter类
 */
public class BasePWPainter<T extends AbstractPrintWidget> extends BasePainter<T> {

    protected Log log = LogFactory.getLog(this.getClass());

    @Override
    public void paint(Graphics g) {
    }

}
