package kd.bos.print.core.ctrl.print.control;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Creates the graphics a painter draws with.
 */
public class CtrlGraphics {

	private CtrlGraphics() {
	}

	/**
	 * A copy of g moved to (x, y), clipped to the width x height area there and scaled by extend.
	 */
	public static Graphics createGraphics(Graphics g, float x, float y, float width, float height, float extend) {
		// Working on a copy keeps the translate, clip and scale off the caller's graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.translate(x, y);
		// The clip is set before scaling, so width and height are in unscaled units.
		g2.clip(new Rectangle2D.Float(0, 0, width, height));
		if (extend != 1.0f) {
			g2.scale(extend, extend);
		}
		return g2;
	}
}
