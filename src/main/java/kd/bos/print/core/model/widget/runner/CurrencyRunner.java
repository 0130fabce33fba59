/*
 * Produces the printed text of a currency widget. execute takes the widget's formula value, or
 * else the bind field, which is read as literal text when no data source is set and looked up
 * through the data helper otherwise. formatOutputValue turns that value into uppercase currency
 * words or into a plain number with an optional symbol. The text is then written to the widget,
 * cached and the output ended, in that order.
 */
package kd.bos.print.core.model.widget.runner;

import java.math.BigDecimal;
import java.util.Locale;

import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.reportone.r1.print.common.currency.CurrencyFormatManager;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.Language;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.model.widget.PWCurrency;

import org.apache.commons.lang3.StringUtils;

/**
 * 该类已废弃
 */
@Deprecated
public class CurrencyRunner extends AbstractTextRunner<PWCurrency> {

	@Override
	public void execute(IWidgetExecuteHelper helper) {
		// 大写钱币
		PWCurrency output = getOutputWidget();

		// 数据源
		String ds = output.getDatasource();

		// 公式值
		Field outputValue = output.getOutputValue();
		if (outputValue == null) {
			// 没有公式
			// 有没有数据源, 决定了取值方式
			if (StringUtils.isBlank(ds)) {
				// With no data source, the bind field string itself becomes the value.
				outputValue = new TextField(output.getBindField());
			} else {
				IWidgetExecuteHelper.IDataHelper dataHelper = getDataHelper(helper, ds);
				outputValue = dataHelper.getFieldValue(ds, output.getBindField());
			}
		}

		outputValue = formatOutputValue(outputValue);

		// 输出到Widget
		output.setOutputText(outputValue.toString());
		// 输出到Cache
		cacheOutput(output);
		// 通知结束
		endOutput(output);
	}

	@Override
	protected Field formatOutputValue(Field outputValue) {

		PWCurrency outputWidget = getOutputWidget();

		// 父类格式化数值
		outputValue = super.formatOutputValue(outputValue);

		if (outputValue instanceof NullField) {
			return outputValue;
		}

		// Only the plain branch uses bigValue; the uppercase branch formats from the string of
		// outputValue, so ignoreTailZero affects plain output only.
		BigDecimal bigValue = toBigDecimal(outputValue.getValue());

		// 是否去尾零
		if (outputWidget.isIgnoreTailZero()) {
			// stripTrailingZeros turns 12.500 into 12.5 and 100.00 into 1E+2, which toPlainString
			// below prints as 100.
			bigValue = bigValue.stripTrailingZeros();
		}

		// 设置结果
		StringBuilder outputText = new StringBuilder();

		CurrencyFormatManager formater;
		boolean isUppercase = outputWidget.getFormatDescription().isUppercase();
		boolean showCurrency = outputWidget.getFormatDescription().isShowCurrency();
		formater = PWCurrency.getFormater();

		// 币种代码
		String currencyCode = outputWidget.getFormatDescription().getCurrencyCode();

		if (isUppercase) {

			// FROM_CURRENCY takes the code from the DecimalField that carries the value.
			if ("FROM_CURRENCY".equals(currencyCode)) {
				// 动态代码
				if (outputValue instanceof DecimalField) {
					DecimalField decimalField = (DecimalField) outputValue;
					// 币种从数据源获取
					currencyCode = decimalField.getCode();
				}
			} else if (StringUtils.isEmpty(currencyCode)) {
				// 未选择币种时按人民币处理，且不显示币种
				currencyCode = "RMB";
				showCurrency = false;
			}

			// Uppercase words are always produced with the zh_CN locale.
			Locale localeLang = Language.getLanguage("zh_CN").getLocale();
			outputText.append(formater.upperFomat(currencyCode, localeLang, new Variant(outputValue.toString()),
					showCurrency));
		} else {
			outputText.append(bigValue.toPlainString());
			if (showCurrency) {
				// An explicit symbol takes precedence; a blank one falls back to the symbol for
				// currencyCode, and the marker FROM_CURRENCY takes it from the DecimalField.
				String symbol = outputWidget.getFormatDescription().getCurrencySymbol();
				if (StringUtils.isBlank(symbol)) {
					// 币种类型代码
					symbol = formater.getSymbol(currencyCode);
				}

				// 币种符号动态模式：获取动态币种符号
				if ("FROM_CURRENCY".equals(symbol)) {
					if (outputValue instanceof DecimalField) {
						DecimalField decimalField = (DecimalField) outputValue;
						// 币种从数据源获取
						symbol = decimalField.getSymbol();
					}
				}

				// The symbol goes in front of the number, so a symbol of $ with 1234.5 gives
				// $1234.5.
				outputText.insert(0, symbol);
			}
		}

		return new TextField(outputText.toString());
	}

}
