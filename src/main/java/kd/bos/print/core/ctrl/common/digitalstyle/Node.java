package kd.bos.print.core.ctrl.common.digitalstyle;

/**
 * One part of a parsed format pattern. Types: 0 literal text, 1 number (text is the decimal
 * pattern), 2 the value as text ("@"), 3 the value in general form, 4 yyyy, 5 yy, 6 M, 7 MM,
 * 8 MMM, 9 MMMM, 10 MMMMM, 11 d, 12 dd, 13 aaa, 14 aaaa, 15 h, 16 hh, 17 m (minute), 18 mm,
 * 19 s, 20 ss, 24 repeated character ("*x"), 27 AM/PM, 30 H, 31 HH.
 */
class Node {
	/**
	 * Only some of the types listed above have named constants.
	 */
	static final int TEXT = 0;
	static final int NUMBER = 1;
	static final int VALUE_TEXT = 2;
	static final int GENERAL = 3;
	static final int REPEAT = 24;
	static final int AM_PM = 27;

	/** The 12-hour nodes; DateTimeFormat recognises them by identity. */
	static final Node Hour_one = new Node(15, "h");
	/**
	 * These are shared instances, and matching is by identity, so a separately built new Node(16,
	 * "hh") is not treated as one of them.
	 */
	static final Node Hour_two = new Node(16, "hh");

	private final int type;
	private final String text;

	Node(int type, String text) {
		this.type = type;
		this.text = text;
	}

	int getType() {
		return type;
	}

	String getText() {
		return text;
	}
}
