/*
 * Checks that the i18n provider turns an amount into uppercase currency text when a text widget is
 * run. printAmount registers only that provider on a new PrintServiceProxy and puts the proxy on
 * the current ExecuteContext. It then builds a printable text with an uppercase CNY format,
 * precision 2 and a decimal output value. Finally it runs a TextRunner on it and returns the
 * widget's output text. The cleanup drops the context so the proxy does not reach other tests.
 */
package kd.bos.print.service.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.UppercaseType;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.runner.TextRunner;
import kd.bos.print.core.service.PrintServiceProxy;

class I18nServiceProviderTest {

    @AfterEach
    void clearContext() {
        ExecuteContext.set(null);
    }

    private String printAmount(String amount, UppercaseType uppercaseType) {
        PrintServiceProxy services = new PrintServiceProxy();
        services.register(I18nServiceProvider.getProvider());
        ExecuteContext.get().setServiceProxy(services);
        CurrencyFormat currency = new CurrencyFormat();
        currency.setUppercase(true);
        currency.setCurrencyCode("CNY");
        PWText text = new PWText();
        text.setPrintable(true);
        text.setTextFormat("Amount");
        text.setCurrencyFormat(currency);
        text.setUppercaseType(uppercaseType.getValue());
        text.setPrecision(2);
        text.setOutputValue(new DecimalField(new BigDecimal(amount)));
        TextRunner runner = new TextRunner();
        runner.setWidget(text);
        // The runner gets a dynamic proxy whose every method returns null in place of a real
        // execute helper.
        runner.execute((IWidgetExecuteHelper) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IWidgetExecuteHelper.class}, (p, m, a) -> null));
        return text.getOutputText();
    }

    @Test
    void amountTextPrintsInChineseCapitalFigures() {
        assertEquals("壹万零贰拾叁元零伍分", printAmount("10023.05", UppercaseType.ZH_UPPER));
    }

    @Test
    void amountTextPrintsInEnglishWords() {
        assertEquals("ONE THOUSAND TWO HUNDRED AND THIRTY-FOUR AND CENTS FIFTY ONLY",
                printAmount("1234.5", UppercaseType.EN_UPPER));
    }
}
