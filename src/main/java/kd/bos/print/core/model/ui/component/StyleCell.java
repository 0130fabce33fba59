/*
 * Paints one table cell in its own coordinates in three steps: it fills the background, then draws
 * either a diagonal header over the whole cell or the text inside the style's padding, then draws
 * each of the four sides. A side's border uses that side's style from aroundStyles when set, else
 * the cell style. A missing cell style falls back to the default style for fill, padding and text,
 * but not for borders.
 */
package kd.bos.print.core.model.ui.component;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import kd.bos.print.core.ctrl.kdf.util.render.BorderRender;
import kd.bos.print.core.ctrl.kdf.util.render.splitrectangle.AbstractTableSplitRectInfo;
import kd.bos.print.core.ctrl.kdf.util.render.splitrectangle.SplitRectTextRender;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.model.ui.view.StyleRender;

/**
 * A table cell: text (or a diagonal header) in the cell style, with a border style of its own per
 * side. Border mode 1 draws each side twice, the inner line borderSpace inside the outer one.
 */
public class StyleCell extends PainterCell {

	/**
	 * The sides, in the order of the around styles.
	 */
	public static final Styles.Position[] StylesDir = { Styles.Position.LEFT, Styles.Position.TOP,
			Styles.Position.RIGHT, Styles.Position.BOTTOM };

	private static final int BORDER_DOUBLE = 1;

	private String text;

	/**
	 * Allocated on the first setAroundStyles call, with one slot per entry of StylesDir.
	 */
	private Style[] aroundStyles;

	private int borderMode;

	/**
	 * Only read in double border mode, as the inset of the inner line.
	 */
	private int borderSpace = 1;

	private AbstractTableSplitRectInfo diagonalInfo;

	private final BorderRender borderRender = new BorderRender();

	public StyleCell() {
		super();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Indexed like StylesDir; null when no side has a style of its own.
	 */
	public Style[] getAroundStyles() {
		return aroundStyles;
	}

	public void setAroundStyles(Styles.Position pos, Style style) {
		// A position not in StylesDir still allocates the array but sets no slot.
		if (aroundStyles == null) {
			aroundStyles = new Style[StylesDir.length];
		}
		for (int i = 0; i < StylesDir.length; i++) {
			if (StylesDir[i] == pos) {
				aroundStyles[i] = style;
			}
		}
	}

	public int getBorderMode() {
		return borderMode;
	}

	public void setBorderMode(int borderMode) {
		this.borderMode = borderMode;
	}

	public int getBorderSpace() {
		return borderSpace;
	}

	public void setBorderSpace(int borderSpace) {
		this.borderSpace = borderSpace;
	}

	public AbstractTableSplitRectInfo getDiagonalInfo() {
		return diagonalInfo;
	}

	public void setDiagonalInfo(AbstractTableSplitRectInfo diagonalInfo) {
		this.diagonalInfo = diagonalInfo;
	}

	@Override
	protected void paintSelf(Graphics g, PainterInfo info) {
		Style theStyle = style == null ? Styles.getDefaultStyle() : style;
		// The painter's own background wins over the style's; null or a colour Styles treats as
		// null leaves the cell unfilled.
		Color back = getBackGround() != null ? getBackGround() : theStyle.getBackground();
		if (back != null && !Styles.isNullColor(back)) {
			Color old = g.getColor();
			g.setColor(back);
			((Graphics2D) g).fill(new Rectangle2D.Float(0, 0, width, height));
			g.setColor(old);
		}
		Rectangle content = StyleRender.getContentBounds((int) width, (int) height, theStyle);
		if (diagonalInfo != null) {
			// The diagonal header takes the full cell rectangle, so padding does not apply to it.
			new SplitRectTextRender().draw(g, new Rectangle(0, 0, (int) width, (int) height), diagonalInfo, theStyle);
		} else {
			// StyleRender keeps this flag per thread, so it is set just before each draw to match
			// this cell.
			StyleRender.setBlackWhite(isBlackWhite());
			StyleRender.drawText(g, content, text, theStyle, true, 0);
		}
		for (int i = 0; i < StylesDir.length; i++) {
			// Falls back to the style field, not the default style, so a cell with neither a style
			// nor a side style draws no border on that side.
			Style sideStyle = aroundStyles != null && aroundStyles[i] != null ? aroundStyles[i] : style;
			if (sideStyle == null) {
				continue;
			}
			// The mask selects a single side, so each side is drawn with its own style.
			BorderRender.BorderInfo side = new BorderRender.BorderInfo(1 << StylesDir[i].getIndex());
			borderRender.draw(g, new Rectangle2D.Float(0, 0, width, height), side, sideStyle);
			if (borderMode == BORDER_DOUBLE) {
				// The inner rectangle is inset borderSpace on every side: a 100 x 40 cell with
				// space 1 gets (1, 1, 98, 38).
				borderRender.draw(g, new Rectangle2D.Float(borderSpace, borderSpace, width - 2 * borderSpace,
						height - 2 * borderSpace), side, sideStyle);
			}
		}
	}
}
