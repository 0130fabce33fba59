/*
 * Decorates a painter with a one-pixel black rectangle just inside its bounds: type 1 draws it
 * dashed, and any other type draws it solid.
 */
package kd.bos.print.core.model.ui.component;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A rectangle drawn round a painter: type 0 is a solid line, type 1 a dashed line.
 */
public class LineBorder implements IDecorate {

	private static final int SOLID = 0;

	private static final int DASHED = 1;

	private int type = SOLID;

	public static String getName() {
		return "LineBorder";
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void painting(Graphics g, IPainter painter) {
		// Changes colour and stroke only on a copy of the graphics, disposed in finally, so the
		// caller's state is untouched.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setColor(Color.BLACK);
			if (type == DASHED) {
				// Dashes and gaps are both 3 units long.
				g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 3f, 3f }, 0f));
			} else {
				g2.setStroke(new BasicStroke(1f));
			}
			// The stroke is centred on the path, so the 0.5 offset and the width minus 1 keep it
			// inside the bounds: a 100 x 40 painter gets a path from 0.5 to 99.5 across.
			g2.draw(new Rectangle2D.Float(0.5f, 0.5f, painter.getWidth() - 1, painter.getHeight() - 1));
		} finally {
			g2.dispose();
		}
	}
}
