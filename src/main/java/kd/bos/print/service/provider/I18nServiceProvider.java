/*
 * Implements the engine's amount-in-words service behind one shared instance. The Chinese form
 * comes from the engine's number translator with the PRC capital-number resource, optionally
 * prefixed by the currency name. The English form rounds to two places, then optionally adds the
 * currency code and MINUS. It spells the whole part in groups of three digits through words and
 * hundreds, and finally adds the cents and ONLY.
 */
package kd.bos.print.service.provider;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.print.core.ctrl.kdf.formatter.NumberTranslate;
import kd.bos.print.core.ctrl.kdf.formatter.PRCChineseBigNumberResource;
import kd.bos.print.core.service.I18nService;

/**
 * Amounts in words: Chinese capital figures (1234.5 gives 壹仟贰佰叁拾肆元伍角整) and English words
 * (1234.5 gives ONE THOUSAND TWO HUNDRED AND THIRTY-FOUR AND CENTS FIFTY ONLY), rounded to cents.
 */
public class I18nServiceProvider implements I18nService {

    private static final I18nServiceProvider PROVIDER = new I18nServiceProvider();

    /**
     * Words for 0 to 19, indexed by value.
     */
    private static final String[] ONES = {"ZERO", "ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT",
            "NINE", "TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN", "SEVENTEEN", "EIGHTEEN",
            "NINETEEN"};

    /**
     * Indexed by the tens digit; slots 0 and 1 stay empty because values below 20 use ONES.
     */
    private static final String[] TENS = {"", "", "TWENTY", "THIRTY", "FORTY", "FIFTY", "SIXTY", "SEVENTY", "EIGHTY",
            "NINETY"};

    /**
     * Suffix of each three-digit group, indexed by its power of 1000; the top entry is trillions.
     */
    private static final String[] GROUPS = {"", " THOUSAND", " MILLION", " BILLION", " TRILLION"};

    public static I18nServiceProvider getProvider() {
        return PROVIDER;
    }

    @Override
    public String amountConvertZhUppercase(boolean showCurrency, String currencyCode, String currencyName, String amount) {
        String text = new NumberTranslate(PRCChineseBigNumberResource.getInstance()).toNumber(amount);
        return showCurrency && currencyName != null ? currencyName + text : text;
    }

    /**
     * A text that is not a number comes back unchanged.
     */
    @Override
    public String amountConvertEnUppercase(boolean showCurrency, String currencyCode, String amount) {
        BigDecimal value;
        try {
            value = new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return amount;
        }
        StringBuilder sb = new StringBuilder();
        if (showCurrency && currencyCode != null) {
            sb.append(currencyCode).append(' ');
        }
        if (value.signum() < 0) {
            sb.append("MINUS ");
            value = value.negate();
        }
        sb.append(words(value.toBigInteger().longValue()));
        // The fraction is taken after rounding: 1234.5 becomes 1234.50, its remainder 0.50 shifts
        // to 50 cents.
        int cents = value.remainder(BigDecimal.ONE).movePointRight(2).intValue();
        if (cents > 0) {
            sb.append(" AND CENTS ").append(words(cents));
        }
        return sb.append(" ONLY").toString();
    }

    private static String words(long number) {
        if (number == 0) {
            return ONES[0];
        }
        StringBuilder sb = new StringBuilder();
        for (int group = GROUPS.length - 1; group >= 0; group--) {
            long unit = (long) Math.pow(1000, group);
            // The three digits of this group: for 1234 and group 1, 1234 / 1000 % 1000 = 1.
            int part = (int) (number / unit % 1000);
            if (part == 0) {
                continue;
            }
            if (sb.length() > 0) {
                // AND goes before the last group only when it is below 100: 1005 gives ONE
                // THOUSAND AND FIVE.
                sb.append(group == 0 && part < 100 ? " AND " : " ");
            }
            sb.append(hundreds(part)).append(GROUPS[group]);
        }
        return sb.toString();
    }

    private static String hundreds(int number) {
        StringBuilder sb = new StringBuilder();
        if (number >= 100) {
            sb.append(ONES[number / 100]).append(" HUNDRED");
            number %= 100;
            if (number > 0) {
                // Inside a group AND follows the hundreds, so 234 gives TWO HUNDRED AND
                // THIRTY-FOUR.
                sb.append(" AND ");
            }
        }
        if (number >= 20) {
            sb.append(TENS[number / 10]);
            if (number % 10 > 0) {
                sb.append('-').append(ONES[number % 10]);
            }
        } else if (number > 0) {
            sb.append(ONES[number]);
        }
        return sb.toString();
    }
}
