package kd.bos.print.core.model.ui.component;

import java.awt.Graphics;
import java.awt.Rectangle;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * Draws the text of a painter inside its content rectangle.
 */
public interface IRender {

	void drawText(Graphics g, Rectangle rect, String text, Style style, Object targetObj);
}
