package kd.bos.print.core.model.ui.component;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * A straight line between two points of the parent. The bounds enclose the two points, so moving
 * the painter moves the line.
 */
public class LineCell extends PainterCell {

	private Color color;

	/** End points relative to the painter's location. */
	private float rx1;
	private float ry1;
	private float rx2;
	private float ry2;

	public LineCell() {
		super();
	}

	/**
	 * Both points are in the parent's coordinates. For (10,40)-(30,20) the bounds become 10,20
	 * 20x20 and the stored ends become (0,20)-(20,0).
	 */
	public void setLine(float x1, float y1, float x2, float y2) {
		float left = Math.min(x1, x2);
		float top = Math.min(y1, y2);
		setPainterBounds(left, top, Math.abs(x2 - x1), Math.abs(y2 - y1));
		rx1 = x1 - left;
		ry1 = y1 - top;
		rx2 = x2 - left;
		ry2 = y2 - top;
	}

	/**
	 * These add the current location, so the end points follow the painter if it is moved after
	 * setLine.
	 */
	public float getX1() {
		return x + rx1;
	}

	public float getY1() {
		return y + ry1;
	}

	public float getX2() {
		return x + rx2;
	}

	public float getY2() {
		return y + ry2;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * A horizontal or vertical line has a zero width or height, so it is drawn here rather than
	 * through the clipped painting of the base class.
	 */
	@Override
	public void painting(Graphics g, PainterInfo info) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setColor(color == null ? Color.BLACK : color);
			g2.setStroke(new BasicStroke(1f));
			g2.draw(new Line2D.Float(rx1, ry1, rx2, ry2));
		} finally {
			g2.dispose();
		}
	}
}
