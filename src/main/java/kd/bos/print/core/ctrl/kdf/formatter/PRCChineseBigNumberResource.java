package kd.bos.print.core.ctrl.kdf.formatter;

/** The characters of capital Chinese amounts (大写金额). */
public final class PRCChineseBigNumberResource {
	/**
	 * Holds no state, so one shared instance serves every caller.
	 */
	private static final PRCChineseBigNumberResource INSTANCE = new PRCChineseBigNumberResource();

	private PRCChineseBigNumberResource() {
	}

	public static PRCChineseBigNumberResource getInstance() {
		return INSTANCE;
	}

	/** 零 to 玖 for 0..9. */
	public String getDigit(int digit) {
		// digit must be 0..9, otherwise charAt throws.
		return String.valueOf("零壹贰叁肆伍陆柒捌玖".charAt(digit));
	}

	/** The unit of a position inside a group of four: "", 拾, 佰, 仟. */
	public String getUnit(int position) {
		// position must be 0..3; 0 has no unit.
		return position == 0 ? "" : String.valueOf("拾佰仟".charAt(position - 1));
	}

	/** The unit of a group of four digits: "", 万, 亿, 万亿. */
	public String getGroupUnit(int group) {
		// group must be 0..3, otherwise the array index throws.
		String[] units = { "", "万", "亿", "万亿" };
		return units[group];
	}

	public String getYuan() {
		return "元";
	}

	public String getJiao() {
		return "角";
	}

	public String getFen() {
		return "分";
	}

	public String getZheng() {
		return "整";
	}

	public String getNegative() {
		return "负";
	}
}
