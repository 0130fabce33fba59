/*
 * Serializable bean holding the display settings for a currency amount: whether to show uppercase
 * text and which uppercase type, whether to show the currency, its code or its symbol, the symbol
 * and code strings, and a format id. It only stores values; callers read and apply them.
 */
package kd.bos.print.core.model;

import java.io.Serializable;

public class CurrencyFormat implements Serializable {
    // 大写类型
    private String uppercaseType;
    // 大写显示
    private boolean uppercase;
    // 币别显示
    private boolean showCurrency;
    /**
     * Chooses the currency code as the shown form; showCurrencySymbol chooses the symbol.
     */
    private boolean showCurrencyCode;
    private boolean showCurrencySymbol;
    // 币别号
    private String currencySymbol;
    /**
     * Code such as "CNY" or "USD", the form UpperCurrencySymbol.getCurrencySymbol matches on.
     */
    private String currencyCode;
    /**
     * Starts at 0L rather than null, so the getter returns null only if null was set explicitly.
     */
    private Long inteFormatId = 0L;

    public boolean isShowCurrencyCode() {
        return showCurrencyCode;
    }

    public void setShowCurrencyCode(boolean showCurrencyCode) {
        this.showCurrencyCode = showCurrencyCode;
    }

    public boolean isShowCurrencySymbol() {
        return showCurrencySymbol;
    }

    public void setShowCurrencySymbol(boolean showCurrencySymbol) {
        this.showCurrencySymbol = showCurrencySymbol;
    }

    public boolean isUppercase() {
        return uppercase;
    }

    public void setUppercase(boolean uppercase) {
        this.uppercase = uppercase;
    }

    public boolean isShowCurrency() {
        return showCurrency;
    }

    public void setShowCurrency(boolean showCurrency) {
        this.showCurrency = showCurrency;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public Long getInteFormatId() {
        return inteFormatId;
    }

    public void setInteFormatId(Long inteFormatId) {
        this.inteFormatId = inteFormatId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getUppercaseType() {
        return uppercaseType;
    }

    public void setUppercaseType(String uppercaseType) {
        this.uppercaseType = uppercaseType;
    }
}
