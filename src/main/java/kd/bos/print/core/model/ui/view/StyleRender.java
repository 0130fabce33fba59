package kd.bos.print.core.model.ui.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import kd.bos.print.core.ctrl.kdf.util.render.BorderRender;
import kd.bos.print.core.ctrl.kdf.util.render.NoteTextRender;
import kd.bos.print.core.ctrl.kdf.util.style.Rect;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

/**
 * Draws text and borders of a cell by its style.
 */
public class StyleRender {

	/** The four outer sides (left, top, right, bottom). */
	private static final BorderRender.BorderInfo OUTER_SIDES = new BorderRender.BorderInfo(15);

	private static final BorderRender BORDER_RENDER = new BorderRender();

	/**
	 * Kept per painting thread: the last cell that set it on this thread decides for its next draw.
	 */
	private static final ThreadLocal<Boolean> isBlackWhite = ThreadLocal.withInitial(() -> false);

	private StyleRender() {
	}

	public static void setBlackWhite(boolean blackWhite) {
		isBlackWhite.set(blackWhite);
	}

	/**
	 * The area inside the style's padding of a width x height cell.
	 */
	public static Rectangle getContentBounds(int width, int height, Style style) {
		Rect padding = style.getPadding();
		int left = padding.getLeft();
		int top = padding.getTop();
		return new Rectangle(left, top, Math.max(0, width - left - padding.getRight()),
				Math.max(0, height - top - padding.getBottom()));
	}

	/**
	 * Draws the text into the rectangle, wrapped and aligned by the style; in black-and-white mode
	 * the text is black. The text is shifted down by offsetY pixels; with keepClip nothing is
	 * drawn outside the rectangle.
	 */
	public static void drawText(Graphics g, Rectangle rect, String text, Style style, boolean keepClip, int offsetY) {
		if (text == null || text.length() == 0) {
			return;
		}
		Style theStyle = style;
		if (isBlackWhite.get()) {
			StyleAttributes sa = Styles.getSA(style);
			sa.setFontColor(Color.BLACK);
			theStyle = Styles.getStyle(sa);
		}
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (keepClip) {
				g2.clip(rect);
			}
			Rectangle textRect = new Rectangle(rect.x, rect.y + offsetY, rect.width, rect.height);
			NoteTextRender.shareInstance().draw(g2, textRect, text, theStyle);
		} finally {
			g2.dispose();
		}
	}

	/**
	 * Draws the four outer borders of the style round the rectangle; nothing without a style.
	 */
	public static void drawBorders(float x, float y, float width, float height, Style style, Graphics g) {
		if (style == null) {
			return;
		}
		BORDER_RENDER.draw(g, new Rectangle2D.Float(x, y, width, height), OUTER_SIDES, style);
	}
}
