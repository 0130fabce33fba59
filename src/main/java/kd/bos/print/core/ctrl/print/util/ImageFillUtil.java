package kd.bos.print.core.ctrl.print.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Fills a rectangle with an image: mode 0 draws it once at its own size at the top-left corner,
 * 1 tiles it, 2 centres it at its own size, 3 stretches it over the whole rectangle.
 */
public class ImageFillUtil {

	private ImageFillUtil() {
	}

	public static void draw(Graphics2D g, Image image, Rectangle2D.Float rect, byte mode) {
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		// A size of -1 means the width or height is not known yet; nothing is drawn then. A tile
		// step of 0 would also never end the tiling loop.
		if (w <= 0 || h <= 0) {
			return;
		}
		Shape oldClip = g.getClip();
		// The clip keeps tiles and images larger than the rectangle inside it; finally restores
		// the caller's clip even if drawing throws.
		g.clip(rect);
		try {
			if (mode == 3) {
				g.drawImage(image, (int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height, null);
			} else if (mode == 1) {
				for (float y = rect.y; y < rect.y + rect.height; y += h) {
					for (float x = rect.x; x < rect.x + rect.width; x += w) {
						g.drawImage(image, (int) x, (int) y, null);
					}
				}
			} else if (mode == 2) {
				// An image larger than the rectangle gets a negative offset, so its middle shows.
				// A 140 px image in a 100 px rectangle starts 20 px left of it.
				g.drawImage(image, (int) (rect.x + (rect.width - w) / 2), (int) (rect.y + (rect.height - h) / 2), null);
			} else {
				g.drawImage(image, (int) rect.x, (int) rect.y, null);
			}
		} finally {
			g.setClip(oldClip);
		}
	}
}
