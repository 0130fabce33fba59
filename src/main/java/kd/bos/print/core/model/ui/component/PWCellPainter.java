/*
 * Draws a print widget inside a grid cell. On each paint it copies the widget and carries over the
 * output value. It then moves the copy's rectangle by the parent offset and shrinks it by padding,
 * border and one extra pixel. Finally it hands the copy to the painter chosen by PainterFactory,
 * together with the stored context and paper info. The setters must supply the offsets, context
 * and paper info before painting.
 */
package kd.bos.print.core.model.ui.component;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import kd.bos.print.core.ctrl.kdf.util.style.Rect;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.print.util.KPrintUtil;
import kd.bos.print.core.execute.render.painter.PaintContext;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.PainterFactory;
import kd.bos.print.core.model.widget.AbstractPrintWidget;

/**
 * 控件绘制器，用于在单元格细格绘制一个控件
 */
public class PWCellPainter extends PainterCell {

	/** 父容器父控件在X轴上的坐标  */
	private int parentX;
	/** 父容器父控件在Y轴上的坐标  */
	private int parentY;
	/** 控件 */
	private AbstractPrintWidget printWidget;

	/** 绘制上下文 */
	private PaintContext context;

	/** 纸张信息 */
	private PaintPaperInfo paintPaperInfo;

	public PWCellPainter(AbstractPrintWidget widget) {
		printWidget = widget;
	}

	public void setParentX(int parentX) {
		this.parentX = parentX;
	}

	public void setParentY(int parentY) {
		this.parentY = parentY;
	}

	public void setWidget(AbstractPrintWidget widget) {
		this.printWidget = widget;
	}

	public void setContext(PaintContext context) {
		this.context = context;
	}

	
	
	public void setPaintPaperInfo(PaintPaperInfo paintPaperInfo) {
		this.paintPaperInfo = paintPaperInfo;
	}

	@Override
	public void painting(Graphics g, PainterInfo info) {
		AbstractPrintWidget widget = (AbstractPrintWidget) printWidget.copy();
		widget.setOutputValue(printWidget.getOutputValue());
		Rectangle rectangle = widget.getRectangle();
		// 设置控件从格子内哪个位置开始绘制，所以需要根据格子的位置来设置控件的起始坐标
		rectangle.x += parentX;
		rectangle.y += parentY;

		// 控件显示需要计算内边距和边框，并多减一像素防止控件超出边框
		Style style = widget.getStyle();
		Rect padding = style.getPadding();
		long left = padding.getLeft();
		long right = padding.getRight();
		long top = padding.getTop();
		long bottom = padding.getBottom();

		long leftB = style.getBorderLineStyle(Styles.Position.LEFT).getWidth();
		long rightB = style.getBorderLineStyle(Styles.Position.RIGHT).getWidth();
		long topB = style.getBorderLineStyle(Styles.Position.TOP).getWidth();
		long bottomB = style.getBorderLineStyle(Styles.Position.BOTTOM).getWidth();

		// Insets are in pixels and are converted with pixelToLom. For example, a left padding of 2
		// and a left border of 1 add 2+1+1 = 4 pixels to x, and the width loses both sides'
		// padding and border plus 1.
		rectangle.x += StyleUtil.pixelToLom(left + leftB + 1);
		rectangle.y += StyleUtil.pixelToLom(top + topB + 1);
		rectangle.width -= StyleUtil.pixelToLom(left + leftB + right + rightB + 1);
		rectangle.height -= StyleUtil.pixelToLom(top + topB + bottom + bottomB + 1);

		kd.bos.print.core.execute.render.painter.IPainter painter = PainterFactory.get().getPainter(widget);
		painter.addPaintObj(widget);
		painter.setPaintContext(context);
		painter.setPaperInfo(paintPaperInfo);

		// 控件坐标已包含父容器偏移，绘制时先反向平移，绘制后恢复
		float translateX = (float) KPrintUtil.lomToPrintPoint(parentX);
		float translateY = (float) KPrintUtil.lomToPrintPoint(parentY);
		Graphics2D graphics2D = (Graphics2D) g;

		// The finally block restores the translation even if painting throws, because g is the
		// caller's graphics and is not disposed here.
		try {
			graphics2D.translate(-translateX, -translateY);
			painter.paint(g);
		} finally {
			graphics2D.translate(translateX, translateY);
		}

	}
}
