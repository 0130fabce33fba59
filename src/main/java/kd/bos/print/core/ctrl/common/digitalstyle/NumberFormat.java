/*
 * Formats a value with the sections Formats parsed from one pattern. format chooses the text,
 * negative, zero or positive section from the value, and write builds the output node by node
 * while tracking where a sign and a repeated fill character go.
 */
package kd.bos.print.core.ctrl.common.digitalstyle;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import kd.bos.print.core.ctrl.common.variant.Variant;

/**
 * A number, text or general format of up to four sections: positive;negative;zero;text. With one
 * section a negative number gets a leading minus sign; a negative section is given the absolute
 * value. Digits are rounded half up.
 */
class NumberFormat extends SimpleFormat {
	private final List<List<Node>> _sections;

	NumberFormat(List<List<Node>> sections) {
		_sections = sections;
		// The first section serves positive values and any case that has no section of its own;
		// e.g. zero with two sections uses it.
		_nodes = sections.get(0);
	}

	public FormatResult format(Variant var, boolean parse) {
		if (var == null || var.isNull()) {
			return FormatResult.NullResult;
		}
		// Only when parse is true are string values first converted by parseData; otherwise a
		// string stays text.
		if (parse && var.isString()) {
			var = parseData(var.toString(), false);
		}
		Variant num = new Variant();
		// A non-number uses the fourth section when there is one, else it is shown as its own text
		// unchanged.
		if (var.isString() || !var.isNumeric(num)) {
			List<Node> text = _sections.size() > 3 ? _sections.get(3) : null;
			return text == null ? new FormatResult(var.toString(), -1) : write(text, null, var);
		}
		BigDecimal value;
		try {
			value = num.toBigDecimal();
		} catch (Exception e) {
			// A numeric value that cannot become a BigDecimal shows as empty.
			return FormatResult.NullResult;
		}
		int sign = value.signum();
		if (sign < 0 && _sections.size() > 1) {
			// The negative section gets the absolute value, so with "0.00;(0.00)" the value -3.456
			// becomes "(" + "3.46" + ")" = "(3.46)".
			return write(_sections.get(1), value.negate(), var);
		}
		if (sign == 0 && _sections.size() > 2) {
			return write(_sections.get(2), value, var);
		}
		return write(_nodes, value, var);
	}

	private FormatResult write(List<Node> nodes, BigDecimal value, Variant var) {
		StringBuilder sb = new StringBuilder();
		int repeatIndex = -1;
		// The minus is written at most once, before the first number or value node; later nodes
		// get none.
		boolean minus = value != null && value.signum() < 0;
		for (int i = 0; i < nodes.size(); i++) {
			Node node = nodes.get(i);
			switch (node.getType()) {
			case Node.NUMBER:
				DecimalFormat df = new DecimalFormat(node.getText());
				df.setRoundingMode(RoundingMode.HALF_UP);
				String digits = df.format(value.abs());
				// a value rounded to zero shows no sign
				if (minus && digits.matches(".*[1-9].*")) {
					sb.append('-');
				}
				minus = false;
				sb.append(digits);
				break;
			case Node.VALUE_TEXT:
			case Node.GENERAL:
				sb.append(var.toString());
				minus = false;
				break;
			case Node.REPEAT:
				sb.append(node.getText());
				// Points at the fill character just written; if there are several repeat nodes,
				// the last one wins.
				repeatIndex = sb.length() - 1;
				break;
			default:
				sb.append(node.getText());
			}
		}
		return new FormatResult(sb.toString(), repeatIndex);
	}
}
