/*
 * Checks the shared currency formatter in three ways: amounts written in capital Chinese figures,
 * the four-argument form that takes a currency code, a locale and a Variant holding a grouped
 * amount, and symbol lookup by currency code.
 */
package kd.bos.print.core.ctrl.reportone.r1.print.common.currency;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.ctrl.common.variant.Variant;

class CurrencyFormatManagerTest {

    private final CurrencyFormatManager manager = CurrencyFormatManager.shareInstance();

    @Test
    void amountsInCapitalChineseFigures() {
        assertEquals("壹仟贰佰叁拾肆元伍角整", manager.upperFomat("1234.5"));
        // Runs of zeros collapse into one zero mark: 1004.05 has no hundreds or tens and no jiao,
        // so one zero appears before the units and one before the fen.
        assertEquals("壹仟零肆元零伍分", manager.upperFomat("1004.05"));
        assertEquals("壹拾万零壹拾元整", manager.upperFomat("100010"));
        assertEquals("壹亿元整", manager.upperFomat("100000000"));
        assertEquals("伍角叁分", manager.upperFomat("0.53"));
        assertEquals("零元整", manager.upperFomat("0"));
        assertEquals("负壹元整", manager.upperFomat("-1"));
    }

    @Test
    void configuredAndUnknownCodesWriteTheAmountWithoutSeparators() {
        // The thousands comma in 12,345.67 is dropped before conversion, and a configured code
        // with true gives the same words as a null code with false.
        assertEquals("壹万贰仟叁佰肆拾伍元陆角柒分", manager.upperFomat("CNY", Locale.SIMPLIFIED_CHINESE, new Variant("12,345.67"), true));
        assertEquals("壹万贰仟叁佰肆拾伍元陆角柒分", manager.upperFomat(null, Locale.SIMPLIFIED_CHINESE, new Variant("12,345.67"), false));
    }

    @Test
    void symbolsComeFromTheConfiguration() {
        assertEquals("¥", manager.getSymbol("CNY"));
        assertEquals("$", manager.getSymbol("USD"));
        // An unknown code yields an empty symbol rather than null or an exception.
        assertEquals("", manager.getSymbol("XXX"));
    }
}
