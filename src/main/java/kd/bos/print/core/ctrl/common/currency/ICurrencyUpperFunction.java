package kd.bos.print.core.ctrl.common.currency;

import java.util.Locale;

import kd.bos.print.core.ctrl.common.variant.Variant;

/**
 * Writes an amount in capital words. Implementations are named in the currency format
 * configuration and need a public no-argument constructor.
 */
public interface ICurrencyUpperFunction {
	/**
	 * The locale picks the language of the words. isAddPrefix is passed through unchanged from the
	 * caller.
	 */
	String format(Locale locale, Variant value, boolean isAddPrefix);
}
