package kd.bos.print.core.ctrl.print.printjob;

import java.awt.geom.Rectangle2D;
import java.util.List;

import kd.bos.print.core.model.ui.component.Canvas;

/**
 * Splits a canvas into pages that fit a printable rectangle.
 */
public interface IDividePolicy {

	/**
	 * DividedPrintJob keeps its policy as built and never calls this.
	 */
	void setPolicyType(int type);

	/**
	 * The pages, in print order, that together show the canvas.
	 */
	List dividePage(Rectangle2D.Float rectBounds, Canvas page);
}
