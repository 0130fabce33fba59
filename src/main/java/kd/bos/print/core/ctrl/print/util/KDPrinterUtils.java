package kd.bos.print.core.ctrl.print.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.geom.Rectangle2D;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;

import kd.bos.print.core.ctrl.common.KDToolkit;
import kd.bos.print.core.ctrl.print.config.attribute.HeadFootIntervalInfo;
import kd.bos.print.core.ctrl.print.config.attribute.PageIntervalInfo;

/**
 * Helpers of the printer: colours as text, page numbers, margins and paper sizes of a set of
 * print request attributes. Sizes on the paper are in pixels at the current resolution.
 */
public class KDPrinterUtils {

	private static final float MM_PER_INCH = 25.4f;

	private KDPrinterUtils() {
	}

	public static boolean isOddNum(int num) {
		// A negative odd number gives -1 here, hence != 0 rather than == 1.
		return num % 2 != 0;
	}

	public static boolean isEvenNum(int num) {
		return num % 2 == 0;
	}

	/**
	 * The odd (or even) page numbers from 1 to pageCount, as "1,3,5"; with an old range only the
	 * numbers it contains.
	 */
	public static String buildOddEvenNumberStr(int pageCount, boolean isOdd, PageRanges oldRange) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= pageCount; i++) {
			// For 6 pages and isOdd true the result is "1,3,5"; with an old range of 1-3 it is
			// "1,3". No match gives an empty string.
			if (isOdd != isOddNum(i) || (oldRange != null && !oldRange.contains(i))) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(i);
		}
		return sb.toString();
	}

	/**
	 * "RRGGBB" in hexadecimal, or "AARRGGBB" for a colour that is not opaque.
	 */
	public static String colorToHex(Color color) {
		if (color.getAlpha() == 255) {
			// The mask drops the alpha byte and %06X pads to six digits; opaque blue gives
			// "0000FF".
			return String.format("%06X", color.getRGB() & 0xFFFFFF);
		}
		return String.format("%08X", color.getRGB());
	}

	public static Color hexToColor(String hex) {
		String s = hex.startsWith("#") ? hex.substring(1) : hex;
		// Parsed as long so eight digits above 7FFFFFFF do not overflow; the int cast keeps the
		// low 32 bits. Text that is not hexadecimal throws NumberFormatException.
		long value = Long.parseLong(s, 16);
		// Only more than six digits are read as carrying alpha in the top byte; six or fewer give
		// an opaque colour.
		if (s.length() > 6) {
			return new Color((int) value, true);
		}
		return new Color((int) value);
	}

	/**
	 * The margins of the set; the default margins (25 mm top and bottom, 19 mm left and right)
	 * when it has none. The result is a copy the caller may change and add back.
	 */
	public static PageIntervalInfo getPageContentArea(PrintRequestAttributeSet set) {
		PageIntervalInfo info = (PageIntervalInfo) set.get(PageIntervalInfo.class);
		if (info == null) {
			return PageIntervalInfo.getDefault();
		}
		return new PageIntervalInfo(info.getTop(PageIntervalInfo.MM), info.getLeft(PageIntervalInfo.MM),
				info.getBottom(PageIntervalInfo.MM), info.getRight(PageIntervalInfo.MM), PageIntervalInfo.MM);
	}

	/**
	 * The header and footer distances of the set; 13 mm each when it has none. The result is a
	 * copy the caller may change and add back.
	 */
	public static HeadFootIntervalInfo getHeadFootIntervalInfo(PrintRequestAttributeSet set) {
		HeadFootIntervalInfo info = (HeadFootIntervalInfo) set.get(HeadFootIntervalInfo.class);
		if (info == null) {
			info = HeadFootIntervalInfo.DEFAULT;
		}
		return new HeadFootIntervalInfo(info.getHeadTop(HeadFootIntervalInfo.MM), info.getFootBottom(HeadFootIntervalInfo.MM),
				HeadFootIntervalInfo.MM);
	}

	/**
	 * The margins a printer cannot print on for that paper; none when the printer does not tell.
	 */
	public static PageIntervalInfo countUnPrintableArea(PrintService service, Media media) {
		PrintRequestAttributeSet set = new HashPrintRequestAttributeSet();
		if (media != null) {
			set.add(media);
		}
		Object areas = service.getSupportedAttributeValues(MediaPrintableArea.class, null, set);
		// Only a named standard paper has a known size to subtract from; any other media, or no
		// printable area from the service, gives zero margins.
		if (!(media instanceof MediaSizeName) || !(areas instanceof MediaPrintableArea[])
				|| ((MediaPrintableArea[]) areas).length == 0) {
			return new PageIntervalInfo();
		}
		MediaSize size = MediaSize.getMediaSizeForName((MediaSizeName) media);
		// Only the first printable area the service reports is used.
		MediaPrintableArea area = ((MediaPrintableArea[]) areas)[0];
		float left = area.getX(MediaPrintableArea.MM);
		float top = area.getY(MediaPrintableArea.MM);
		// What the paper leaves right of and below the printable area, clamped at 0. For A4, 210
		// mm wide, with x 4 and width 202, the right margin is 4 mm.
		float right = Math.max(0, size.getX(MediaSize.MM) - left - area.getWidth(MediaPrintableArea.MM));
		float bottom = Math.max(0, size.getY(MediaSize.MM) - top - area.getHeight(MediaPrintableArea.MM));
		return new PageIntervalInfo(top, left, bottom, right, PageIntervalInfo.MM);
	}

	/**
	 * Waits until the image is loaded.
	 */
	public static void waitForImage(Image image, Component component) {
		MediaTracker tracker = new MediaTracker(component);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so callers can see it; the image may not be fully
			// loaded then.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The paper of the set (A4 when it names none, turned for landscape), in pixels.
	 */
	public static Rectangle2D.Float getPaperSize(PrintRequestAttributeSet set) {
		Object media = set.get(Media.class);
		MediaSize size = null;
		if (media instanceof MediaSizeName) {
			size = MediaSize.getMediaSizeForName((MediaSizeName) media);
		}
		if (size == null) {
			// A4 is also used when the media is a name with no standard size.
			size = MediaSize.ISO.A4;
		}
		float width = mmToPixel(size.getX(MediaSize.MM));
		float height = mmToPixel(size.getY(MediaSize.MM));
		if (OrientationRequested.LANDSCAPE.equals(set.get(OrientationRequested.class))) {
			// Landscape swaps width and height.
			return new Rectangle2D.Float(0, 0, height, width);
		}
		return new Rectangle2D.Float(0, 0, width, height);
	}

	/**
	 * The area of the paper inside the margins of the set, in pixels.
	 */
	public static Rectangle2D.Float getPrintableArea(PrintRequestAttributeSet set) {
		Rectangle2D.Float paper = getPaperSize(set);
		PageIntervalInfo margin = getPageContentArea(set);
		float left = mmToPixel(margin.getLeft(PageIntervalInfo.MM));
		float top = mmToPixel(margin.getTop(PageIntervalInfo.MM));
		float right = mmToPixel(margin.getRight(PageIntervalInfo.MM));
		float bottom = mmToPixel(margin.getBottom(PageIntervalInfo.MM));
		// Not clamped: margins wider than the paper give a negative size. At 96 dpi, A4 is 793.7
		// px wide; 19 mm margins of 71.8 px each leave 650.1 px.
		return new Rectangle2D.Float(left, top, paper.width - left - right, paper.height - top - bottom);
	}

	private static float mmToPixel(float mm) {
		// 25.4 mm is one inch and gives exactly the current dpi in pixels.
		return mm * KDToolkit.getCurrentDpi() / MM_PER_INCH;
	}
}
