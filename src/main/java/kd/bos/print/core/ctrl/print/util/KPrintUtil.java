package kd.bos.print.core.ctrl.print.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.print.core.ctrl.common.KDToolkit;
import kd.bos.print.core.ctrl.print.printjob.IPrintJob;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.model.ui.component.PainterInfo;

/**
 * Units of the printed page and the page variables of texts.
 * A print point is a pixel at the screen resolution; a lom is 0.1 mm (254 lom to the inch).
 */
public class KPrintUtil {

	/**
	 * Read once when the class loads; both conversions keep that value.
	 */
	public static final int SCREEN_RESOLUTION = KDToolkit.getCurrentDpi();

	private static final double LOM_PER_INCH = 254d;

	private static final String PAGE_NUMBER = "pageNumber";

	private static final String PAGE_TOTAL = "pageTotal";

	private KPrintUtil() {
	}

	public static double lomToPrintPoint(double lom) {
		// At 96 dpi, 254 lom (one inch) is 96 points and 100 lom is about 37.8.
		return lom * SCREEN_RESOLUTION / LOM_PER_INCH;
	}

	public static double printPointToLom(double point) {
		return point * LOM_PER_INCH / SCREEN_RESOLUTION;
	}

	/**
	 * The text with its variables filled in for the paper being painted. A variable is written
	 * &[name] inside a text, or is the whole text: "pageNumber" (or 页码) is the one-based paper
	 * index, "pageTotal" (or 总页数) the page count of the job, "date" (日期) and "time" (时间)
	 * now. Unknown variables stay as written; ${pageNumber} and ${pageTotal} signs are filled in
	 * too.
	 */
	public static String parseVariant(PainterInfo info, String text) {
		if (text == null) {
			return null;
		}
		// A text that is only a variable name is replaced whole; "pageNumber" on the third paper
		// gives "3".
		String value = variableValue(info, text);
		if (value != null) {
			return value;
		}
		StringBuilder sb = new StringBuilder();
		int from = 0;
		int start;
		while ((start = text.indexOf("&[", from)) >= 0) {
			int end = text.indexOf(']', start + 2);
			if (end < 0) {
				// An &[ without a closing bracket ends the scan; the rest is copied as written.
				break;
			}
			value = variableValue(info, text.substring(start + 2, end));
			// An unknown variable is kept with its &[ and ] as written.
			sb.append(text, from, start).append(value == null ? text.substring(start, end + 1) : value);
			from = end + 1;
		}
		String result = sb.append(text.substring(from)).toString();
		// The page total is looked up only when its sign is present, since it asks the job for its
		// page count.
		result = result.replace(DelayVarProvider.makeVarSign(PAGE_NUMBER), String.valueOf(info.getPaperIndex() + 1));
		if (result.contains(DelayVarProvider.makeVarSign(PAGE_TOTAL))) {
			result = parsePageVariant(result, getPageTotal(info));
		}
		return result;
	}

	private static String variableValue(PainterInfo info, String name) {
		if (PAGE_NUMBER.equals(name) || "页码".equals(name)) {
			return String.valueOf(info.getPaperIndex() + 1);
		}
		if (PAGE_TOTAL.equals(name) || "总页数".equals(name)) {
			return String.valueOf(getPageTotal(info));
		}
		if ("date".equals(name) || "日期".equals(name)) {
			// A new formatter on each call because SimpleDateFormat is not thread-safe; the
			// default time zone is used.
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		}
		if ("time".equals(name) || "时间".equals(name)) {
			return new SimpleDateFormat("HH:mm:ss").format(new Date());
		}
		return null;
	}

	/**
	 * Fills the page total into the ${pageTotal} signs of a text.
	 */
	public static String parsePageVariant(String text, int pageTotal) {
		if (text == null) {
			return null;
		}
		return text.replace(DelayVarProvider.makeVarSign(PAGE_TOTAL), String.valueOf(pageTotal));
	}

	private static int getPageTotal(PainterInfo info) {
		Object job = info.invokeGet("getPrintJob");
		// 0 when the painter info holds no print job.
		return job instanceof IPrintJob ? ((IPrintJob) job).getPageCount() : 0;
	}
}
