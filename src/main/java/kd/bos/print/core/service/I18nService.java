package kd.bos.print.core.service;

/**
 * Language-dependent text of amounts.
 */
public interface I18nService {

    /**
     * The amount in Chinese capital numerals, with the currency's name in front when showCurrency
     * is set.
     */
    String amountConvertZhUppercase(boolean showCurrency, String currencyCode, String currencyName, String amount);

    /**
     * The amount in English words, with the currency in front when showCurrency is set.
     */
    String amountConvertEnUppercase(boolean showCurrency, String currencyCode, String amount);
}
