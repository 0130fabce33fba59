/*
 * Checks the pattern formats from Formats.getFormat against one fixed date and several numbers.
 * format() wraps each value in a Variant and turns the formatted result into text. The cases cover
 * date parts, Chinese numerals, text input that is parsed or rejected, and number sections with
 * rounding, percent, currency and the general format.
 */
package kd.bos.print.core.ctrl.common.digitalstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.ctrl.common.variant.Variant;

class FormatsTest {

    /**
     * GregorianCalendar months count from zero, hence Calendar.MARCH. An hour of 18 makes the
     * 12-hour patterns print 6 PM.
     */
    private static final Date DAY = new GregorianCalendar(2001, Calendar.MARCH, 14, 18, 55, 7).getTime();

    private static String format(String pattern, Object value) {
        return Formats.getFormat(pattern).format(new Variant(value)).toString();
    }

    @Test
    void datePatternsWriteTheirParts() {
        assertEquals("2001-3-14", format("yyyy-M-d", DAY));
        // The Java string "\\/" puts \/ into the pattern, so the slash is written as a literal
        // character.
        assertEquals("2001/03/14 18:55:07", format("yyyy\\/MM\\/dd HH:mm:ss", DAY));
        // lower-case m is the month unless it follows an hour or precedes seconds
        assertEquals("01-3-14 18:55", format("yy-m-d HH:mm", DAY));
        assertEquals("14-Mar-2001", format("dd-MMM-yyyy;@", DAY));
        assertEquals("2001-3-14 6:55 PM", format("yyyy-M-d h:mm AM/PM;@", DAY));
        // 14 March 2001 was a Wednesday, and "aaaa" writes the weekday's name in Chinese.
        assertEquals("星期三", format("aaaa;@", DAY));
    }

    @Test
    void dbNumWritesChineseNumerals() {
        // Under [DBNum1] each digit of the year is written on its own (2001 as 二〇〇一), while the
        // month and day are written as numbers in words (14 as 十四).
        assertEquals("二〇〇一年三月十四日", format("[DBNum1]yyyy年M月d日;@", DAY));
        assertEquals("十八时五十五分", format("[DBNum1]H时mm分;@", DAY));
    }

    @Test
    void dateFormatParsesTextAndGivesNullResultForNonDates() {
        assertEquals("2001-3-14", format("yyyy-M-d", "2001-03-14"));
        // Text that is not a date gives the shared NullResult instance with both format overloads.
        assertSame(FormatResult.NullResult, Formats.getFormat("yyyy-M-d").format(new Variant("abc")));
        assertSame(FormatResult.NullResult, Formats.getFormat("yyyy-M-d").format(new Variant("abc"), false));
    }

    @Test
    void numberPatternsRoundHalfUpAndChooseTheSection() {
        // 1234.565 becomes 1,234.57, so the half is rounded up; half-even rounding would give
        // 1,234.56.
        assertEquals("1,234.57", format("#,##0.00", new BigDecimal("1234.565")));
        assertEquals("-1,234.50", format("#,##0.00", new BigDecimal("-1234.5")));
        assertEquals("(5.00)", format("#,##0.00;(#,##0.00)", -5));
        // Zero selects the third section, so the quoted "-" is written instead of 0.00.
        assertEquals("-", format("0.00;-0.00;\"-\"", 0));
        assertEquals("12.5%", format("0.0%", new BigDecimal("0.125")));
        assertEquals("¥1,234.50", format("¥#,##0.00", "1234.5"));
        // The general format drops the trailing zeros of 2.500.
        assertEquals("2.5", format("G/通用格式", new BigDecimal("2.500")));
    }
}
