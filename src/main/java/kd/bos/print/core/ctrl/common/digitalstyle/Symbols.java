/*
 * Collects the single characters and keywords that display-format patterns are built from, along
 * with small predicates that classify a pattern character and lookups for month and weekday names.
 * The constants are package-level so the other format classes can compare against them, and the
 * predicates are plain equality tests. Month names are fixed English strings, while weekday names
 * are read from a resource bundle through LanguageManager, with a digit as fallback text.
 */
package kd.bos.print.core.ctrl.common.digitalstyle;

import kd.bos.print.core.ctrl.common.LanguageManager;

final class Symbols {
	/**
	 * Base name used by getDay: a bundle named Symbols is loaded for the default locale, and if
	 * the bundle or a key is missing, LanguageManager logs it and returns the fallback text.
	 */
	private static String symbols = "Symbols";
	static final char SYMBOL_ASTERISK = '*';

	static final char SYMBOL_UNDERLINE = '_';

	static final char SYMBOL_BACKLASH = '\\';

	static final char SYMBOL_EXLMMARK = '!';

	static final char SYMBOL_SEMICOLON = ';';

	static final char SYMBOL_QUOTATIONMARK = '\"';

	static final char SYMBOL_LEFTSQUAREBKT = '[';

	static final char SYMBOL_RIGHTSQUAREBKT = ']';

	// number symbols
	static final char SYMBOL_ZERO = '0';

	static final char SYMBOL_COMMA = ',';

	static final char SYMBOL_RADIXPOINT = '.';

	static final char SYMBOL_DIGIT = '#';

	static final char SYMBOL_QUEMARK = '?';

	static final char SYMBOL_PRECENT = '%';

	static final char SYMBOL_MINUS = '-';

	static final char SYMBOL_Y = 'y';

	/**
	 * SYMBOL_M and SYMBOL_MINUTE are both 'm', so isDate('m') and isTime('m') are both true; these
	 * predicates cannot tell month from minute.
	 */
	static final char SYMBOL_M = 'm';

	static final char SYMBOL_MONTH = 'M';

	static final char SYMBOL_MINUTE = 'm';

	static final char SYMBOL_D = 'd';

	static final char SYMBOL_H = 'h';

	static final char SYMBOL_S = 's';

	static final char SYMBOL_24H = 'H';

	static final char SYMBOL_ALTA = '@';

	static final char SYMBOL_SLASH = '/';

	static final char SYMBOL_E = 'e';

	static final String GENERAL = "G/通用格式";

	static final String AM_PM = "AM/PM";

	static final String AM = "AM";

	static final String PM = "PM";

	// months symbols
	static final String JANUARY = "January";

	static final String FEBRUARY = "February";

	static final String MARCH = "March";

	static final String APRIL = "April";

	static final String MAY = "May";

	static final String JUNE = "June";

	static final String JULY = "July";

	static final String AUGUST = "August";

	static final String SEPTEMBER = "September";

	static final String OCTOBER = "October";

	static final String NOVEMBER = "November";

	static final String DECEMBER = "December";

	// color symbols
	static final String BLACK = "black";

	static final String BLUE = "blue";

	static final String CYAN = "cyan";

	static final String GREEN = "green";

	static final String MAGENTA = "magenta";

	static final String RED = "red";

	static final String RED1 = "红色";

	static final String WHITE = "white";

	static final String YELLOW = "yellow";

	/**
	 * Matches only lowercase 'a'.
	 */
	static boolean isA(char c) {
		return (c == 'a');
	}

	static boolean isNumberChar(char c) {
		return ((c == SYMBOL_DIGIT) || (c == SYMBOL_ZERO) || (c == SYMBOL_QUEMARK));
	}

	static boolean isDecimalSeparator(char c) {
		return (c == SYMBOL_RADIXPOINT);
	}

	static boolean isDateTime(char c) {
		return (isDate(c) || isTime(c));
	}

	static boolean isDate(char c) {
		return (c == SYMBOL_Y || c == SYMBOL_MONTH || c == SYMBOL_M || c == SYMBOL_D);
	}

	static boolean isTime(char c) {
		return (c == SYMBOL_24H || c == SYMBOL_H || c == SYMBOL_MINUTE || c == SYMBOL_S);
	}

	static boolean isGroupSeparator(char c) {
		return (c == SYMBOL_COMMA);
	}

	static boolean isText(char c) {
		return (c == SYMBOL_ALTA);
	}

	static boolean isFraction(char c) {
		return (c == SYMBOL_SLASH);
	}

	static boolean isScience(char c) {
		return (c == SYMBOL_E);
	}

	static boolean isPercent(char c) {
		return (c == SYMBOL_PRECENT);
	}

	static String getAmpm() {
		return AM_PM;
	}

	static String getGeneral() {
		return GENERAL;
	}
	
	/**
	 * Takes a 1-based month, as DateTimeFormat passes it (Calendar.MONTH + 1); 0, 13 or any other
	 * value outside 1-12 gives an empty string.
	 */
	static String getMonth(int month) {
		switch (month) {
		case 1:
			return JANUARY;
		case 2:
			return FEBRUARY;
		case 3:
			return MARCH;
		case 4:
			return APRIL;
		case 5:
			return MAY;
		case 6:
			return JUNE;
		case 7:
			return JULY;
		case 8:
			return AUGUST;
		case 9:
			return SEPTEMBER;
		case 10:
			return OCTOBER;
		case 11:
			return NOVEMBER;
		case 12:
			return DECEMBER;
		default:
			return "";
		}
	}

	/**
	 * Takes Calendar.DAY_OF_WEEK numbering, 1 = Sunday to 7 = Saturday; the fallback text numbers
	 * days from Monday = "1" to Sunday = "7", and values outside 1-7 give an empty string.
	 */
	static String getDay(int day) {
		switch (day) {
		case 1:
			return LanguageManager.getLangMessage("sunday", symbols, "7");
		case 2:
			return LanguageManager.getLangMessage("monday", symbols, "1");
		case 3:
			return LanguageManager.getLangMessage("tuesday", symbols, "2");
		case 4:
			return LanguageManager.getLangMessage("wednesday", symbols, "3");
		case 5:
			return LanguageManager.getLangMessage("thursday", symbols, "4");
		case 6:
			return LanguageManager.getLangMessage("friday", symbols, "5");
		case 7:
			return LanguageManager.getLangMessage("saturday", symbols, "6");
		default:
			return "";
		}
	}
}
