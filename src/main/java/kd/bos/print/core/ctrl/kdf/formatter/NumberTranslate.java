package kd.bos.print.core.ctrl.kdf.formatter;

import java.math.BigDecimal;

/**
 * Writes an amount in capital Chinese figures: rounded half up to fen, digits grouped by 万 and
 * 亿, runs of zeros read as one 零, and 整 when there is no fen. For example 1234.5 gives
 * 壹仟贰佰叁拾肆元伍角整 and 1004.05 gives 壹仟零肆元零伍分.
 */
public class NumberTranslate {
	private final PRCChineseBigNumberResource res;

	public NumberTranslate(PRCChineseBigNumberResource res) {
		this.res = res;
	}

	/** A text that is not a number comes back unchanged. */
	public String toNumber(String num) {
		BigDecimal value;
		try {
			// Only a number format failure returns the text as given. Rounding is half up to fen,
			// so 0.125 becomes 0.13.
			value = new BigDecimal(num.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
		} catch (NumberFormatException e) {
			return num;
		}
		StringBuilder sb = new StringBuilder();
		// The sign is checked after rounding, so -0.004 becomes 0.00 and gets no 负.
		if (value.signum() < 0) {
			sb.append(res.getNegative());
			value = value.negate();
		}
		String integer = value.toBigInteger().toString();
		// For 1004.05 the remainder is 0.05, giving cents 5, jiao 0 and fen 5.
		int cents = value.remainder(BigDecimal.ONE).movePointRight(2).intValue();
		int jiao = cents / 10;
		int fen = cents % 10;
		boolean hasYuan = !"0".equals(integer);
		if (hasYuan) {
			appendInteger(sb, integer);
			sb.append(res.getYuan());
		} else if (cents == 0) {
			sb.append(res.getDigit(0)).append(res.getYuan());
		}
		if (jiao > 0) {
			sb.append(res.getDigit(jiao)).append(res.getJiao());
		}
		if (fen > 0) {
			// A 零 is needed only after yuan: 1004.05 gives 零伍分, but 0.05 gives just 伍分.
			if (jiao == 0 && hasYuan) {
				sb.append(res.getDigit(0));
			}
			sb.append(res.getDigit(fen)).append(res.getFen());
		} else {
			sb.append(res.getZheng());
		}
		return sb.toString();
	}

	private void appendInteger(StringBuilder sb, String digits) {
		int len = digits.length();
		// A run of zeros becomes one 零, written only before the next nonzero digit. Trailing zeros
		// write nothing, so 1000 gives 壹仟 and 10001 gives 壹万零壹.
		boolean zero = false;
		for (int i = 0; i < len; i++) {
			int d = digits.charAt(i) - '0';
			int pos = len - 1 - i;
			if (d == 0) {
				zero = true;
			} else {
				if (zero) {
					sb.append(res.getDigit(0));
					zero = false;
				}
				sb.append(res.getDigit(d)).append(res.getUnit(pos % 4));
			}
			// close a group of four: its unit is written unless the whole group was zero
			if (pos % 4 == 0 && pos > 0 && !digits.substring(Math.max(0, i - 3), i + 1).matches("0+")) {
				// Group indexes above 3 are capped at 3, the last entry of getGroupUnit.
				sb.append(res.getGroupUnit(pos / 4 > 3 ? 3 : pos / 4));
			}
		}
	}
}
