package kd.bos.print.core.model.widget.runner;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import kd.bos.entity.format.NumberFormatObject;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.NumberField;
import kd.bos.print.core.model.widget.PWText;

/**
 * Base of the runners of text widgets: the common part of value formatting.
 */
public abstract class AbstractTextRunner<T extends PWText> extends AbstractRunner<T> {

    /**
     * A missing value prints as nothing, and so does a zero number when the widget ignores zero.
     */
    protected Field formatOutputValue(Field outputValue) {
        if (outputValue == null || outputValue.getValue() == null) {
            return NullField.get();
        }
        if (outputValue instanceof NumberField && getOutputWidget().isIgnoreZero()
                && toBigDecimal(outputValue.getValue()).signum() == 0) {
            return NullField.get();
        }
        return outputValue;
    }

    /**
     * Numbers and numeric text (grouping commas allowed) as a BigDecimal; anything else is zero.
     */
    protected BigDecimal toBigDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // For example, "1,234.50" becomes 1234.50, while "abc" gives zero rather than an error.
        String text = value == null ? "" : value.toString().replace(",", "").trim();
        try {
            return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Writes a number: rounded half up to scale decimals (as it is when scale is -1), trailing
     * zeros dropped when asked, grouped as the format says. Negative format "()" writes (1,234.50),
     * "+" writes an explicit sign on both sides of zero, any other "-1,234.50".
     */
    protected String formatNumber(BigDecimal value, NumberFormatObject format, boolean ignoreTailZero, int scale) {
        BigDecimal number = scale >= 0 ? value.setScale(scale, RoundingMode.HALF_UP) : value;
        if (ignoreTailZero) {
            number = number.stripTrailingZeros();
        }
        // The digit count follows the final scale. 12.50 with ignoreTailZero gives 12.5 and one
        // decimal; 100 stripped becomes 1E+2, whose scale of -2 gives none.
        int decimals = Math.max(number.scale(), 0);
        // Locale.ROOT keeps every other symbol fixed, so only the two separators come from the
        // format.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
        symbols.setDecimalSeparator(format.getDecimalPoint());
        symbols.setGroupingSeparator(format.getGroupSeparator());
        DecimalFormat decimalFormat = new DecimalFormat("#,##0", symbols);
        decimalFormat.setGroupingUsed(format.isGroupingUsed());
        decimalFormat.setMinimumFractionDigits(decimals);
        decimalFormat.setMaximumFractionDigits(decimals);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        String symbol = format.getCurrencySymbol() == null ? "" : format.getCurrencySymbol();
        // The sign goes outside the currency symbol, giving -¥12.50 or (¥12.50).
        String text = symbol + decimalFormat.format(number.abs());
        String negative = format.getNegativeFormat();
        if (number.signum() < 0) {
            return "()".equals(negative) ? "(" + text + ")" : "-" + text;
        }
        return "+".equals(negative) && number.signum() > 0 ? "+" + text : text;
    }
}
