package kd.bos.print.core.model.ui.view;

import java.awt.Graphics;

import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.PainterInfo;

/**
 * Paints the content of a painter. A view is installed on the painter it draws and uninstalled
 * when the painter gets another view.
 */
public abstract class BasicPainterView {

	/**
	 * Both hooks do nothing by default. Subclasses override them to attach or detach per-painter
	 * state.
	 */
	public void installView(IPainter painter) {
	}

	public void unInstallView(IPainter painter) {
	}

	/**
	 * Paints the painter in its own coordinates (0,0 is its top-left corner).
	 */
	public void update(Graphics g, IPainter painter, PainterInfo info) {
		// Subclasses may override update to add work around paint.
		paint(g, painter, info);
	}

	public abstract void paint(Graphics g, IPainter painter, PainterInfo info);
}
