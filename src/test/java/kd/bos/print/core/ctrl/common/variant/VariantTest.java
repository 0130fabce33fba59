/*
 * Exercises Variant arithmetic and comparison across ints, longs, BigDecimals, dates, strings, the
 * null variant and error variants. Every operation here takes a new empty Variant as its second
 * argument. Failures surface as SyntaxErrorException with error code 64 for operands that cannot
 * be added and 2 for a zero divisor.
 */
package kd.bos.print.core.ctrl.common.variant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class VariantTest {

    private static Variant add(Variant left, Variant right) throws SyntaxErrorException {
        return left.add(right, new Variant());
    }

    @Test
    void integerPlusDecimalIsDecimalEitherWay() throws SyntaxErrorException {
        // 2 + 1.5 = 3.5. compareTo is used so that the check ignores the scale of the result.
        Variant sum = add(new Variant(2), new Variant(new BigDecimal("1.5")));
        assertEquals(Variant.VT_BIGDECIMAL, sum.getVt());
        assertEquals(0, new BigDecimal("3.5").compareTo((BigDecimal) sum.getValue()));
        assertEquals("3.5", add(new Variant(new BigDecimal("1.5")), new Variant(2)).toString());
    }

    @Test
    void integerOverflowWidensToLong() throws SyntaxErrorException {
        // 2147483647 + 1 = 2147483648, which overflows int, so the sum becomes a long.
        Variant sum = add(new Variant(Integer.MAX_VALUE), new Variant(1));
        assertEquals(Variant.VT_LONG, sum.getVt());
        assertEquals(2147483648L, sum.getValue());
    }

    @Test
    void dateArithmeticAddsDaysAndTimeOfDay() throws SyntaxErrorException {
        Date day = new GregorianCalendar(2001, Calendar.MARCH, 14).getTime();
        // 14 March 00:00 plus 1.5 days is one day plus 0.5 × 24 = 12 hours, which gives 15 March
        // 12:00.
        Variant next = add(new Variant(day), new Variant(new BigDecimal("1.5")));
        assertEquals(Variant.VT_DATE, next.getVt());
        assertEquals(new GregorianCalendar(2001, Calendar.MARCH, 15, 12, 0).getTime(), next.getValue());
        // a number on the left gives the same date
        assertEquals(next.getValue(), add(new Variant(new BigDecimal("1.5")), new Variant(day)).getValue());
        // dates convert to serial numbers counted from 1899-12-30
        assertEquals(0, new BigDecimal("2").compareTo(new Variant(new GregorianCalendar(1900, 0, 1).getTime()).toBigDecimal()));
    }

    @Test
    void twoDatesCannotBeAdded() {
        Date day = new Date();
        SyntaxErrorException e = assertThrows(SyntaxErrorException.class, () -> add(new Variant(day), new Variant(day)));
        // Adding two dates gives the same code, 64, as adding non-numeric text to a number.
        assertEquals(64L, e.getErrorCode());
    }

    @Test
    void numericStringsCountAsNumbers() throws SyntaxErrorException {
        assertEquals("5", add(new Variant("2"), new Variant(3)).toString());
        // The thousands separator is dropped, so "1,234" reads as 1234, and adding 0.5 gives
        // 1234.5.
        assertEquals("1234.5", add(new Variant("1,234"), new Variant(new BigDecimal("0.5"))).toString());
        // Two numeric strings add as numbers ("1" + "2" = 3); two non-numeric strings are joined
        // ("a" + "b" = "ab").
        assertEquals("3", add(new Variant("1"), new Variant("2")).toString());
        SyntaxErrorException e = assertThrows(SyntaxErrorException.class, () -> add(new Variant("abc"), new Variant(1)));
        assertEquals(64L, e.getErrorCode());
        assertEquals("ab", add(new Variant("a"), new Variant("b")).toString());
    }

    @Test
    void nullCountsAsZeroAndNullPlusNullStaysNull() throws SyntaxErrorException {
        // A null on either side acts as zero, so the other operand comes back as the Integer 5.
        assertEquals(5, add(Variant.nullVariant, new Variant(5)).getValue());
        assertEquals(5, add(new Variant(5), Variant.nullVariant).getValue());
        assertTrue(add(Variant.nullVariant, Variant.nullVariant).isNull());
        // Null divided by 2 gives 0, and a null Variant gives a null date.
        assertEquals("0", Variant.nullVariant.divide(new Variant(2), new Variant()).toString());
        assertNull(Variant.nullVariant.toDate());
    }

    @Test
    void divisionGivesDecimalsAndZeroDivisorIsErrorTwo() throws SyntaxErrorException {
        // 10 / 4 gives 2.5, not the integer 2.
        assertEquals("2.5", new Variant(10).divide(new Variant(4), new Variant()).toString());
        assertEquals("0.5", new Variant(new BigDecimal("1")).divide(new Variant("2"), new Variant()).toString());
        SyntaxErrorException e = assertThrows(SyntaxErrorException.class,
                () -> new Variant(new BigDecimal("1")).divide(new Variant(0), new Variant()));
        // Division by zero is error code 2, unlike the 64 of type mismatches.
        assertEquals(2L, e.getErrorCode());
    }

    @Test
    void errorsPassThroughArithmetic() throws SyntaxErrorException {
        Variant result = add(new Variant(1), Variant.badValueVariant);
        assertTrue(result.isError());
        // The error operand itself is returned as the result.
        assertEquals(Variant.badValueVariant, result);
    }

    @Test
    void comparisonAcrossTypes() throws SyntaxErrorException {
        assertTrue(new Variant(2).lessThan(new Variant(new BigDecimal("2.5"))));
        assertTrue(new Variant(new BigDecimal("10")).greaterThan(new Variant("9")));
        assertTrue(new Variant("10").greaterThan(new Variant(9)));
        // A string and an int with the same numeric value compare equal.
        assertTrue(new Variant("1").equals(new Variant(1)));
        // 1.0 and 1.00 compare equal here even though BigDecimal.equals would tell them apart by
        // scale.
        assertTrue(new Variant(new BigDecimal("1.0")).equals(new Variant(new BigDecimal("1.00"))));
    }
}
