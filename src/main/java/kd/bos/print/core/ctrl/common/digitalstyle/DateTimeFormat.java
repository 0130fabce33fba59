/*
 * Renders a date or number value as text by walking a parsed list of pattern nodes, each of which
 * produces one piece of the output. format() turns the value into a Calendar, asks getNodeText()
 * for each node's text, and returns the joined string with the position of the last type-24 node.
 * Numeric pieces pass through the optional LanguageCondition for digit translation, with hours and
 * minutes going through tryDealZero, while month and weekday names come from Symbols. The 12-hour
 * flag _am_pm is an instance field written by both setAM_PM and the AM/PM node, so it carries over
 * between calls on the same object.
 */
package kd.bos.print.core.ctrl.common.digitalstyle;

import java.util.Calendar;

import kd.bos.print.core.ctrl.common.variant.SyntaxErrorException;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.swing.util.CtrlFormatUtilities;

class DateTimeFormat extends SimpleFormat {
	private boolean _am_pm = false;
	private LanguageCondition _lc = null;

	void setLanguageCondition(LanguageCondition lc) {
		_lc = lc;
	}

	void setAM_PM(boolean b) {
		_am_pm = b;
	}

	public FormatResult format(Variant var, boolean parse) {
		if (var == null) {
			return FormatResult.NullResult;
		}
		Calendar calendar = null;
		try {
			// Strings are converted only when parse is true; a non-number, non-date value with
			// parse false, or one that fails to convert, leaves calendar null and yields
			// NullResult.
			if (parse || var.isNumber() || var.isDate()) {
				calendar = var.toCalendar();
			}
		} catch (SyntaxErrorException see) {
		}

		if (calendar == null) {
			return FormatResult.NullResult;
		}

		Node node;
		int repeatIndex = -1;
		int size = _nodes.size();
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < size; i++) {
			node = (Node) _nodes.get(i);
			sb.append(getNodeText(node, calendar));

			// repeatIndex ends as sb.length() - 1 after the last type-24 node's append, or -1 if
			// there is none; e.g. pieces "ab" then a one-character type-24 piece give 2.
			if (node.getType() == 24) {
				repeatIndex = sb.length() - 1;
			}
		}

		String result = sb.toString();
		return new FormatResult(result, repeatIndex);
	}

	private String getNodeText(Node node, Calendar cal) {
		switch (node.getType()) {
		case 4:
			String str = String.valueOf(cal.get(Calendar.YEAR));
			if (_lc != null) {
				str = _lc.translateDigitByDigit(str);
			}
			return str;
		case 5:
			// Two-digit year made by dropping the first two characters: 2024 gives "24".
			str = String.valueOf(cal.get(Calendar.YEAR)).substring(2);
			if (_lc != null) {
				str = _lc.translateShortYear(str);
			}
			return str;
		case 6:
			// Calendar.MONTH is zero-based, so March (2) prints as "3".
			str = String.valueOf(cal.get(Calendar.MONTH) + 1);
			if (_lc != null) {
				str = _lc.translate(str);
			}
			return str;
		case 7:
			str = getFullString(String.valueOf(cal.get(Calendar.MONTH) + 1));
			if (_lc != null) {
				str = _lc.translate(str);
			}
			return str;
		case 8:
			// First three letters of the English month name, e.g. "Mar"; case 10 below keeps only
			// the first letter.
			return Symbols.getMonth(cal.get(Calendar.MONTH) + 1).substring(0, 3);
		case 9:
			return Symbols.getMonth(cal.get(Calendar.MONTH) + 1);
		case 10:
			return Symbols.getMonth(cal.get(Calendar.MONTH) + 1).substring(0, 1);
		case 11:
			str = String.valueOf(cal.get(Calendar.DATE));
			if (_lc != null) {
				str = _lc.translate(str);
			}
			return str;
		case 12:
			str = getFullString(String.valueOf(cal.get(Calendar.DATE)));
			if (_lc != null) {
				str = _lc.translate(str);
			}
			return str;
		case 13:
			// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7; the name text comes from
			// Symbols.getDay, and this case drops its first two characters.
			return Symbols.getDay(cal.get(Calendar.DAY_OF_WEEK)).substring(2);
		case 14:
			return Symbols.getDay(cal.get(Calendar.DAY_OF_WEEK));
		case 15:
		case 30:
			str = getHour(node, cal);
			if (_lc != null) {
				str = tryDealZero(str);
			}
			return str;
		case 16:
		case 31:
			str = getFullString(getHour(node, cal));
			if (_lc != null) {
				str = tryDealZero(str);
			}
			return str;
		case 17:
			str = String.valueOf(cal.get(Calendar.MINUTE));
			if (_lc != null) {
				str = tryDealZero(str);
			}
			return str;
		case 18:
			str = getFullString(String.valueOf(cal.get(Calendar.MINUTE)));
			if (_lc != null) {
				str = tryDealZero(str);
			}
			return str;
		case 19:
			str = String.valueOf(cal.get(Calendar.SECOND));
			if (_lc != null) {
				str = _lc.translate(str);
			}
			return str;
		case 20:
			str = getFullString(String.valueOf(cal.get(Calendar.SECOND)));
			if (_lc != null) {
				str = _lc.translate(str);
			}
			return str;
		case 27:
			// Side effect: once this node has rendered, every later hour node on this object, in
			// this call and in later calls, uses the 12-hour clock; an hour node placed before it
			// in the first call still uses HOUR_OF_DAY.
			_am_pm = true;
			// Hours 12 and later take index 1 of the AM/PM strings, earlier hours take index 0.
			return cal.get(Calendar.HOUR_OF_DAY) >= 12 ? (CtrlFormatUtilities.getDateFormatSymbols()
					.getAmPmStrings())[1] : (CtrlFormatUtilities.getDateFormatSymbols().getAmPmStrings())[0];

		default:
			return node.getText();
		}
	}

	/**
	 * Zero values ("0", "00") go through translateDigitByDigit and other values through translate,
	 * so zero can be rendered differently.
	 */
	private String tryDealZero(String str) {
		if (!("0".equals(str)) && !("00".equals(str))) {
			str = _lc.translate(str);
		} else {
			str = _lc.translateDigitByDigit(str);
		}
		return str;
	}

	private String getHour(Node node, Calendar cal) {
		// 12-hour path: Calendar.HOUR is 0-11 and 0 is shown as 12, so 00:30 gives "12" and 13:05
		// gives "1"; otherwise HOUR_OF_DAY gives 0-23.
		if (node == Node.Hour_one || node == Node.Hour_two || _am_pm) {
			int hour = cal.get(Calendar.HOUR);
			if (hour == 0) {
				return "12";
			} else {
				return String.valueOf(hour);
			}
		}

		return String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
	}

	private String getFullString(String str) {
		// Pads one-character values only: "7" becomes "07", "12" is unchanged.
		if (str.length() == 1) {
			str = '0' + str;
		}
		return str;
	}

	/**
	 * Print formatting of dates returns EmptyResult whatever the value or parse flag.
	 */
	public FormatResult format4Print(final Variant obj, final boolean parse) {
		return FormatResult.EmptyResult;
	}
}
