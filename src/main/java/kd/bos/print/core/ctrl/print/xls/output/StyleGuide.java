package kd.bos.print.core.ctrl.print.xls.output;

import java.awt.Color;

import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.PenStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;

/**
 * Translates KDF style values into the codes of the excel library: borders, alignments and
 * indexed colours.
 */
public class StyleGuide {

	/**
	 * Holds only static translations and is never instantiated.
	 */
	private StyleGuide() {
	}

	/**
	 * The border of one side as a POI border code: none without a line; thin, medium or thick by
	 * the line width, dashed or dotted by the pen.
	 */
	public static short translateBorder(Style style, Styles.Position pos) {
		LineStyle line = style.getBorderLineStyle(pos);
		if (line == null || line.isNullBorder() || line.getWidth() <= 0) {
			return BorderStyle.NONE.getCode();
		}
		PenStyle pen = style.getBorderPenStyle(pos);
		int width = line.getWidth();
		// A width of 3 or more is always thick, whatever the pen. Dashed and dotted pens therefore
		// only show at widths 1 and 2.
		if (width >= 3) {
			return BorderStyle.THICK.getCode();
		}
		boolean medium = width == 2;
		// Pens are compared with ==, so a branch matches only when getPenStyle returns the same
		// object the style holds.
		if (pen == PenStyle.getPenStyle("dashed")) {
			return (medium ? BorderStyle.MEDIUM_DASHED : BorderStyle.DASHED).getCode();
		} else if (pen == PenStyle.getPenStyle("dotted")) {
			return (medium ? BorderStyle.MEDIUM_DASHED : BorderStyle.DOTTED).getCode();
		} else if (pen == PenStyle.getPenStyle("dashdot")) {
			return (medium ? BorderStyle.MEDIUM_DASH_DOT : BorderStyle.DASH_DOT).getCode();
		} else if (pen == PenStyle.getPenStyle("dashdotdot")) {
			return (medium ? BorderStyle.MEDIUM_DASH_DOT_DOT : BorderStyle.DASH_DOT_DOT).getCode();
		}
		return (medium ? BorderStyle.MEDIUM : BorderStyle.THIN).getCode();
	}

	/**
	 * KDF horizontal alignment value (Styles.HorizontalAlignment) to the POI code.
	 */
	public static int translateAliment(int align) {
		// Every other value, including unknown ones, becomes left.
		if (align == Styles.HorizontalAlignment.CENTER.getValue()) {
			return HorizontalAlignment.CENTER.getCode();
		} else if (align == Styles.HorizontalAlignment.RIGHT.getValue()) {
			return HorizontalAlignment.RIGHT.getCode();
		}
		return HorizontalAlignment.LEFT.getCode();
	}

	/**
	 * KDF vertical alignment value (Styles.VerticalAlignment) to the POI code.
	 */
	public static int translateVerticalAliment(int align) {
		// Every other value, including unknown ones, becomes top.
		if (align == Styles.VerticalAlignment.MIDDLE.getValue()) {
			return VerticalAlignment.CENTER.getCode();
		} else if (align == Styles.VerticalAlignment.BOTTOM.getValue()) {
			return VerticalAlignment.BOTTOM.getCode();
		}
		return VerticalAlignment.TOP.getCode();
	}

	/**
	 * The index of the excel palette colour nearest to the colour; a transparent colour is the
	 * automatic colour.
	 */
	public static short translateColor(Color color) {
		if (color == null || color.getAlpha() == 0) {
			return IndexedColors.AUTOMATIC.getIndex();
		}
		short best = IndexedColors.BLACK.getIndex();
		long bestDistance = Long.MAX_VALUE;
		for (IndexedColors indexed : IndexedColors.values()) {
			byte[] rgb = DefaultIndexedColorMap.getDefaultRGB(indexed.getIndex());
			if (rgb == null) {
				continue;
			}
			// This is the squared RGB distance. Alpha plays no part once the transparency check
			// has passed. For example, (250,0,0) against (255,0,0) scores 25.
			long dr = color.getRed() - (rgb[0] & 0xff);
			long dg = color.getGreen() - (rgb[1] & 0xff);
			long db = color.getBlue() - (rgb[2] & 0xff);
			long distance = dr * dr + dg * dg + db * db;
			// The comparison is strict, so on a tie the entry listed first in IndexedColors wins.
			if (distance < bestDistance) {
				bestDistance = distance;
				best = indexed.getIndex();
			}
		}
		return best;
	}
}
