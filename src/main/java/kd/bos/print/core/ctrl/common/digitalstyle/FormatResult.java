package kd.bos.print.core.ctrl.common.digitalstyle;

/**
 * The text a format produced, with the index of the character to repeat to fill the cell (from a
 * "*x" pattern part), or -1 when none.
 */
public class FormatResult {
	/** The result of a format that writes nothing. */
	public static final FormatResult EmptyResult = new FormatResult("", -1);
	/** The result for a value the format cannot show (no value, or not convertible). */
	public static final FormatResult NullResult = new FormatResult("", -1);

	private final String text;
	private final int repeatIndex;

	/**
	 * EmptyResult and NullResult hold equal text and index, so callers can tell them apart only by
	 * identity.
	 */
	public FormatResult(String text, int repeatIndex) {
		this.text = text;
		this.repeatIndex = repeatIndex;
	}

	public int getRepeatIndex() {
		return repeatIndex;
	}

	/**
	 * The formatted text is read through toString.
	 */
	public String toString() {
		return text;
	}
}
