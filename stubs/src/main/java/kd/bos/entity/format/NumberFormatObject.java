/* Stand-in for the platform's kd.bos.entity.format.NumberFormatObject: how a number is written (decimal point,
   group separator and pattern, currency symbol, negative format). */
package kd.bos.entity.format;

public class NumberFormatObject {

    private final char decimalPoint;
    private final char groupSeparator;
    private final String currencySymbol;
    private final String groupFormat;
    private final String negativeFormat;
    private boolean groupingUsed = true;

    public NumberFormatObject(char decimalPoint, char groupSeparator, String currencySymbol, String groupFormat,
            String negativeFormat) {
        this.decimalPoint = decimalPoint;
        this.groupSeparator = groupSeparator;
        this.currencySymbol = currencySymbol;
        this.groupFormat = groupFormat;
        this.negativeFormat = negativeFormat;
    }

    public char getDecimalPoint() {
        return decimalPoint;
    }

    public char getGroupSeparator() {
        return groupSeparator;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getNegativeFormat() {
        return negativeFormat;
    }

    public boolean isGroupingUsed() {
        return groupingUsed;
    }

    public void setGroupingUsed(boolean groupingUsed) {
        this.groupingUsed = groupingUsed;
    }
}
