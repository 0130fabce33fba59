package kd.bos.print.core.ctrl.common.digitalstyle;

/**
 * Chinese numerals of a "[DBNum1]" (一二三, 十百千) or "[DBNum2]" (壹贰叁, 拾佰仟) pattern. translate
 * reads a number the counting way (14 gives 十四); translateShortYear and translateDigitByDigit
 * write digit by digit (2001 gives 二〇〇一).
 */
class LanguageCondition {
	private static final String[] DIGITS = { "〇一二三四五六七八九", "零壹贰叁肆伍陆柒捌玖" };
	private static final String[] UNITS = { "十百千", "拾佰仟" };
	private final int kind;

	/** 1 for DBNum1, 2 for DBNum2. */
	LanguageCondition(int dbNum) {
		// Any value other than 2 selects the DBNum1 form.
		kind = dbNum == 2 ? 1 : 0;
	}

	String translate(String str) {
		// UNITS stop at 千, so more than four digits, or any non-digit, is written digit by digit:
		// 12345 gives 一二三四五.
		if (!isDigits(str) || str.length() > 4) {
			return translateDigitByDigit(str);
		}
		// Parsing drops leading zeros, so "0014" is read as 14 and gives 十四.
		int n = Integer.parseInt(str);
		if (n < 10) {
			return translateDigitByDigit(String.valueOf(n));
		}
		String digits = DIGITS[kind];
		StringBuilder sb = new StringBuilder();
		String s = String.valueOf(n);
		// A run of zeros before a non-zero digit gives a single 零, and trailing zeros give none:
		// 1005 gives 一千零五, 1000 gives 一千.
		boolean zero = false;
		for (int i = 0; i < s.length(); i++) {
			int d = s.charAt(i) - '0';
			int unit = s.length() - 1 - i;
			if (d == 0) {
				zero = true;
				continue;
			}
			if (zero) {
				sb.append(kind == 0 ? '零' : digits.charAt(0));
				zero = false;
			}
			// 10..19 read as 十, 十一 ... in the lower-case form
			if (!(kind == 0 && d == 1 && unit == 1 && s.length() == 2)) {
				sb.append(digits.charAt(d));
			}
			if (unit > 0) {
				// unit 1 is 十, 2 is 百 and 3 is 千.
				sb.append(UNITS[kind].charAt(unit - 1));
			}
		}
		return sb.toString();
	}

	String translateShortYear(String str) {
		return translateDigitByDigit(str);
	}

	String translateDigitByDigit(String str) {
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Non-digit characters such as '-' or '.' are kept as they are.
			sb.append(c >= '0' && c <= '9' ? DIGITS[kind].charAt(c - '0') : c);
		}
		return sb.toString();
	}

	private static boolean isDigits(String str) {
		if (str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) < '0' || str.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}
}
