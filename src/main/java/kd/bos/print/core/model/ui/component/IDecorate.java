package kd.bos.print.core.model.ui.component;

import java.awt.Graphics;

/**
 * Decoration drawn over a painter after its content and children.
 */
public interface IDecorate {

	/**
	 * The painter is passed in so the decoration can read its size, as LineBorder does.
	 */
	void painting(Graphics g, IPainter painter);
}
