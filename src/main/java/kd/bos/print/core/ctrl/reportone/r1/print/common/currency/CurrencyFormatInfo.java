/*
 * Holds one configured currency as a plain bean. Callers set its code, symbol, capital-amount
 * prefix and the function that writes amounts in capitals, then read back the symbol and that
 * function. No value is checked or defaulted, so an unset field stays null.
 */
package kd.bos.print.core.ctrl.reportone.r1.print.common.currency;

import kd.bos.print.core.ctrl.common.currency.ICurrencyUpperFunction;

/** One configured currency: code, symbol, capital-amount prefix and function. */
public class CurrencyFormatInfo
{
  private String currencyCode;
  private String symbol;
  private String upperPrefix;
  private ICurrencyUpperFunction upperFunction;

  public void setCurrencyCode(String currencyCode) {
    this.currencyCode = currencyCode;
  }

  public String getSymbol() {
    return this.symbol;
  }

  public void setSymbol(String symbol) {
    this.symbol = symbol;
  }

  public void setUpperPrefix(String upperPrefix) {
    this.upperPrefix = upperPrefix;
  }

  public ICurrencyUpperFunction getUpperFunction() {
    return this.upperFunction;
  }

  public void setUpperFunction(ICurrencyUpperFunction upperFunction) {
    this.upperFunction = upperFunction;
  }
}
