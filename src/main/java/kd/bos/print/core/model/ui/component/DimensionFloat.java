/*
 * Holds a width and height as floats behind the double-based Dimension2D API; getters widen to
 * double, and setSize narrows its arguments to float.
 */
package kd.bos.print.core.model.ui.component;

import java.awt.geom.Dimension2D;

/**
 * A width and height in float precision.
 */
public class DimensionFloat extends Dimension2D {

	private float width;

	private float height;

	public DimensionFloat(float width, float height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public void setSize(double width, double height) {
		// The casts keep only float precision, so a double set here may read back slightly
		// different.
		this.width = (float) width;
		this.height = (float) height;
	}
}
