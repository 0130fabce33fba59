/*
 * Turns a PWText widget into printable text. A plugin may first hide the widget or switch
 * formatting off. The value then comes from a preset output value, static or formula text, a
 * formula bound to the system datasource, or a data-helper lookup, and is formatted as a number,
 * amount, date or time. Widgets that adjust their height are wrapped through AdjustHeightUtil, and
 * overflow text continues on the next page, either by recursing on a widget copy or, in a splice
 * context, by queuing design-widget copies. Apart from a hidden widget, the widget is cached
 * before output is ended.
 */
package kd.bos.print.core.model.widget.runner;

import java.awt.Color;
import java.awt.Rectangle;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import kd.bos.entity.format.NumberFormatObject;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.digitalstyle.FormatResult;
import kd.bos.print.core.ctrl.common.digitalstyle.Formats;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.reportone.r1.print.common.currency.CurrencyFormatManager;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.Language;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.NumberField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.UppercaseType;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;
import kd.bos.print.core.model.widget.runner.util.RelativeContextUtils;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;
import kd.bos.print.core.service.I18nService;
import kd.bos.util.StringUtils;

public class TextRunner extends AbstractTextRunner<PWText> {

	/**
	 * Grouping separator that splitAmount strips before a number goes to uppercase conversion.
	 */
	private static final String THOUSAND_SPLIT = ",";

	/**
	 * Resolves the value, optionally formats it, and then either wraps it for height adjustment or
	 * sets the text directly.
	 */
	@Override
	public void execute(IWidgetExecuteHelper helper) {
		// The helper is kept in a field because getFormulaValue and the height-adjust path read it
		// through this runner.
		this.helper = helper;
		helper.markOutputId(this.getOutputWidget());
		PWText output = this.getOutputWidget();
		PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();

		// Formatting stays on unless a plugin's BeforeOutputWidgetEvent switches it off.
		boolean isNeedFormat = true;
		if (pluginProxy != null) {
			BeforeOutputWidgetEvent evt = new BeforeOutputWidgetEvent<PWText>(output);
			pluginProxy.fireBeforeOutputWidget(evt);
			// A hidden widget returns before cacheOutput and endOutput, so nothing is produced for
			// it.
			if (evt.isHidden())
				return;
			isNeedFormat = evt.isNeedFormat();
		}

		Field outputValue = null;
		// A widget with no datasource is static, so its bind field holds the literal text.
		boolean isStatic = StringUtil.isEmptyString(this.getOutputWidget().getDatasource());
		List<Object> formulaData = ((PWText) this.getOutputWidget()).getFormulaData();
		Field opValue = output.getOutputValue();

		// A preset value wins over every other source; splice continuation copies made in
		// outputAdjustWidget carry their remaining text this way.
		if (opValue != null) {
			outputValue = opValue;
		}
		else {
			if (isStatic) {
				outputValue = new TextField(output.getBindField());
				// Non-empty formula data replaces the literal bind-field text with the evaluated
				// formula.
				if (formulaData != null && !formulaData.isEmpty()) {
					outputValue = new TextField(getFormulaValue(formulaData, output, this.helper));
				}
			}
			else {
				String ds = output.getDatasource();
				// For the system datasource, the bind field is a formula expression rather than a
				// field name.
				if (StringUtil.equals(ds, "$DsKey=[System]")) {
					// printed on every page: cache as is, without evaluating the formula here
					if (output.getPrintAtPage() == PrintAtPage.All) {
						cacheOutput(output);
						endOutput(output);
						return;
					}
					// A null formula result becomes empty text rather than the string "null".
					Object formulaResult = runFormula(helper, output, output.getBindField());
					outputValue = new TextField(formulaResult == null ? "" : formulaResult.toString());
				}
				else {
					outputValue = getDataHelper(helper, ds).getFieldValue(ds, output.getBindField());
				}
			}
		}

		// Values that DelayVarProvider recognises as variables are left unformatted.
		if (!DelayVarProvider.isVar(outputValue.getValue().toString()) && isNeedFormat) {
			outputValue = formatOutputValue(outputValue);
		}
		// Height adjustment may shrink the text to what fits and carry the rest onto later pages.
		if ((this.getOutputWidget()).isAdjustHeight()) {
			this.outputAdjustWidget(output, outputValue.toString());
		}
		else {
			output.setOutputText(outputValue.toString());
			this.cacheOutput(output);
			this.endOutput(output);
		}
	}

	/**
	 * Keeps a masked or blank display value untouched, then runs the superclass formatting. A
	 * NullField result short-circuits. Numeric values follow the widget's Number or Amount format,
	 * and other text formats leave them as they are. Non-numeric values use the Date or Time
	 * pattern unless getFormat yields "-".
	 */
	@Override
	public Field formatOutputValue(Field outputValue) {
		if (outputValue.showDisplayVal() && (outputValue.isDesensitive() || StringUtils.isBlank(outputValue.getDisplayVal())))
			return outputValue;
		PWText outputWidget = this.getOutputWidget();
		String textFormat = outputWidget.getTextFormat();
		outputValue = super.formatOutputValue(outputValue);
		if (outputValue instanceof NullField)
			return outputValue;
		// Besides NumberField, a TextField such as "12.5" passes isNumeric and is formatted as a
		// number.
		if (outputValue instanceof NumberField || isNumeric(String.valueOf(outputValue.getValue()))) {
			if ("Number".equalsIgnoreCase(textFormat) && StringUtils.isNotEmpty(outputValue.toString())) {

				outputValue = formatNumber(outputValue, outputWidget);
			}
			else if ("Amount".equalsIgnoreCase(textFormat)) {
				outputValue = fortmatAmount(outputValue, outputWidget);
			}
		}
		else if ("Date".equals(textFormat) || "Time".equals(textFormat)) {
			String format = getFormat(outputWidget.getFormat(), outputValue);
			if (!StringUtil.equals(format, "-")) {
				FormatResult result = Formats.getFormat(format).format(new Variant(outputValue.getValue()));
				outputValue = new TextField(result.toString());
			}
		}

		return outputValue;
	}

	/**
	 * A zero that must be hidden yields NullField, which fortmatAmount also passes through
	 * unchanged. With percentage on, the value is scaled first: 0.125 becomes 12.500 and gets a
	 * trailing "%". A blank negative type defaults to "-".
	 */
	private Field formatNumber(Field outputValue, PWText outputWidget) {
		BigDecimal bigDecimal = toBigDecimal(outputValue.getValue());

		// 忽略零
		if (outputWidget.isIgnoreZero() || outputValue instanceof NumberField && !(((NumberField) outputValue).isShowZero())) {
			int c = bigDecimal.compareTo(BigDecimal.ZERO);
			if (c == 0) {
				return NullField.get();
			}
		}
		if (outputWidget.isShowPercentage()) {
			bigDecimal = bigDecimal.multiply(BigDecimal.valueOf(100));
		}

		String nativeFormat = outputWidget.getNegativeType();
		if (StringUtils.isBlank(nativeFormat)) {
			nativeFormat = "-";
		}

		showRedNative(outputWidget, bigDecimal);

		char decimalPoint = '.';
		char numSeparator = ',';
		String numGroupFormat = "###,###";
		int scale = outputWidget.getPrecision();
		// Precision -1 means inherit the scale of a DecimalField; for other field types -1 is
		// passed on as is.
		if (scale == -1 && outputValue instanceof DecimalField) {
			DecimalField decimalField = (DecimalField) outputValue;
			scale = decimalField.getScale();
		}

		NumberFormatObject numberformatObj = new NumberFormatObject(decimalPoint, numSeparator, "", numGroupFormat, nativeFormat);
		numberformatObj.setGroupingUsed(outputWidget.isThousandSplit());
		String str = formatNumber(bigDecimal, numberformatObj, outputWidget.isIgnoreTailZero(), scale);
		// With the "+" negative type, plus signs are removed from the formatted text.
		if ("+".equals(nativeFormat)) {
			str = str.replace("+", "");
		}
		if (outputWidget.isShowPercentage()) {
			outputValue = new TextField(str + "%");
		}
		else {
			outputValue = new TextField(str);
		}
		return outputValue;
	}
	
	/**
	 * Replaces the widget's style with a copy that has a red font when the value is below zero and
	 * red negatives are enabled. The change stays on the widget for the rest of its rendering.
	 */
	private void showRedNative(PWText outputWidget, BigDecimal bigDecimal) {
		// 是否开启红色负号识别
		if (bigDecimal.doubleValue() >= 0D || !outputWidget.isShowRedNegative())
			return;
		Style style = outputWidget.getStyle();
		StyleAttributes newAttribute = style.getNewAttribute();
		newAttribute.setFontColor(Color.RED);
		outputWidget.setStyle(Styles.getStyle(newAttribute));
	}

	/**
	 * Switches percentage off on the widget itself, so an amount never gets a "%". FROM_CURRENCY
	 * takes the currency code from a DecimalField, and an empty code turns off the currency name.
	 * Uppercase output needs non-empty formatted text; any other uppercase type than ZH or EN
	 * leaves the text empty. Without uppercase, the symbol and then the code are inserted at the
	 * front, giving, for code "USD", symbol "$" and "12.00", the text "USD$12.00".
	 */
	private Field fortmatAmount(Field outputValue, PWText outputWidget) {
		StringBuilder outputText = new StringBuilder();
		outputWidget.setShowPercentage(Boolean.FALSE);
		CurrencyFormat currencyFormat = outputWidget.getCurrencyFormat();
		String uppercaseType = outputWidget.getUppercaseType();
		boolean isUppercase = currencyFormat.isUppercase();
		boolean showCurrency = currencyFormat.isShowCurrency();
		boolean showCurrencySymbol = currencyFormat.isShowCurrencySymbol();
		boolean showCurrencyCode = currencyFormat.isShowCurrencyCode();

		CurrencyFormatManager formater = CurrencyFormatManager.shareInstance();

		String currencyCode = currencyFormat.getCurrencyCode();
		boolean isFormCurrency = "FROM_CURRENCY".equals(currencyCode);
		if (isFormCurrency && outputValue instanceof DecimalField) {
			DecimalField decimalField = (DecimalField) outputValue;
			currencyCode = decimalField.getCode();
		}

		if (StringUtils.isEmpty(currencyCode)) {
			showCurrency = false;
		}

		// The number is formatted before any currency decoration, so ignore-zero hides the whole
		// amount.
		Field formatField = formatNumber(outputValue, outputWidget);
		if (formatField instanceof NullField)
			return formatField;

		String fieldValue;
		if (isUppercase && StringUtils.isNotEmpty(fieldValue = formatField.toString())) {
			fieldValue = splitAmount(fieldValue);

			if (UppercaseType.ZH_UPPER.getValue().equals(uppercaseType)) {
				if (StringUtils.isEmpty(currencyCode)) {
					// Without a currency code, the context language's locale is used, with
					// simplified Chinese as the fallback when no Language matches.
					Language language = Language.getLanguage(ExecuteContext.get().getLang());
					Locale localeLang = Locale.SIMPLIFIED_CHINESE;
					if (language != null) {
						localeLang = language.getLocale();
					}
					outputText.append(formater.upperFomat(null, localeLang, new Variant(formatField.toString()), showCurrency));
				}
				else {
					outputText.append(amountUpperProcess(showCurrency, fieldValue, UppercaseType.ZH_UPPER, currencyCode));
				}
			}
			else if (UppercaseType.EN_UPPER.getValue().equals(uppercaseType)) {
				// English uppercase passes the symbol flag, not the currency-name flag, as its
				// display switch.
				outputText.append(amountUpperProcess(showCurrencySymbol, fieldValue, UppercaseType.EN_UPPER, currencyCode));
			}

		}
		else {
			String currencySymbol = "";
			outputText.append(formatField.toString());

			if (showCurrencySymbol) {
				if (isFormCurrency && outputValue instanceof DecimalField) {
					DecimalField decimalField = (DecimalField) outputValue;
					currencySymbol = decimalField.getSymbol();
				}
				else {
					currencySymbol = formater.getSymbol(currencyCode);
				}
				if (StringUtils.isNotEmpty(currencySymbol))
					outputText.insert(0, currencySymbol);
			}
			if (showCurrencyCode && StringUtils.isNotEmpty(currencyCode)) {
				outputText.insert(0, currencyCode);
			}
		}
		return new TextField(outputText.toString());
	}

	/**
	 * Without a currency code, the digits come back unconverted. Chinese conversion passes the
	 * code both as source and target currency.
	 */
	private String amountUpperProcess(boolean showCurrency, String fieldValue, UppercaseType defaultUppercase, String currencyCode) {
		if (StringUtils.isEmpty(currencyCode)) {
			return fieldValue;
		}
		I18nService i18nService = ExecuteContext.get().getServiceProxy().getI18nService();
		String upperAmount = fieldValue;
		if (UppercaseType.ZH_UPPER == defaultUppercase) {
			upperAmount = i18nService.amountConvertZhUppercase(showCurrency, currencyCode, currencyCode, fieldValue);
		}
		else if (UppercaseType.EN_UPPER == defaultUppercase) {
			upperAmount = i18nService.amountConvertEnUppercase(showCurrency, currencyCode, fieldValue);
		}
		return upperAmount;
	}

	/**
	 * replaceAll takes a regex, but "," has no special meaning there, so "1,234.50" becomes
	 * "1234.50".
	 */
	private String splitAmount(String fieldValue) {
		if (fieldValue.contains(THOUSAND_SPLIT)) {
			fieldValue = fieldValue.replaceAll(THOUSAND_SPLIT, "");
		}
		return fieldValue;
	}

	/**
	 * Wraps the text between the widget width and the empty-page width, and between the design
	 * height and the allowed maximum height. The rectangle shrinks to the height actually used. A
	 * widget bound to a delay variable keeps its full text and never overflows. Only Nature-paged
	 * widgets carry remaining text onward.
	 */
	private void outputAdjustWidget(PWText output, String text) {
		Rectangle rectangle = output.getRectangle();
		int height = (int) rectangle.getHeight();
		int width = (int) rectangle.getWidth();
		int maxHeight = output.getMaxHeightToAdjust();
		text = text == null ? "" : text;

		Style style = StyleAccess.getStyle(output);

		AdjustHeightUtil.AdjustInfo adjustInfo = AdjustHeightUtil.getInstance().adjustHeight(new LineWrapParam.Builder(text, output.getLineWrapRule()).style(style).wordFlex(output.isWordFlex()).minW(width)
				.maxW(getRelativeContext().getEmptyPage().getRectangle().width).minH(height).maxH(maxHeight)
				.build());

		output.setFlexOffset(adjustInfo.getFlexOffset());
		output.setTextHeight(adjustInfo.getTextHeight());
		
		String textRemain = adjustInfo.getRemainText();
		if (DelayVarProvider.isBindDelayVar(output)) {
			output.setOutputText(text);
			textRemain = null;
		}
		else {
			output.setOutputText(adjustInfo.getUsedText());
		}

		int usedHeight = adjustInfo.getUsedHeight();
		output.getRectangle().setRect(rectangle.getX(), rectangle.getY(), width, usedHeight);
		this.cacheOutput(output);
		if (textRemain != null && output.getPrintAtPage() == PrintAtPage.Nature) {
			// Outside a splice context, or with an empty design-to-page map, a copy continues on
			// the next page. It starts at the header height, or at the Y found in the every-page
			// pool when that is not -1, with zero height. Its maximum height is page height minus
			// footer minus start: 1000 − 50 − 80 gives 870. Recursion repeats until no text
			// remains.
			if (!(getRelativeContext() instanceof SpliceRelativeContext) || ((SpliceRelativeContext) getRelativeContext()).getDesignWidgetToPage().isEmpty()) {
				output = (PWText) output.copy();
				int startY = this.getHeaderHeight();

				int relativeY = this.getRelativeContext().scanYFromEveryPagePool(output);
				if (relativeY != -1) {
					startY = relativeY;
				}

				output.getRectangle().setRect(rectangle.getX(), startY, width, 0);
				output.setPageIndex(output.getPageIndex() + 1);
				output.setMaxHeightToAdjust(this.getRelativeContext().getEmptyPage().getRectangle().height - this.getFooterHeight() - startY);
				this.outputAdjustWidget(output, textRemain);
			}
			else {
				// In a splice context, one design-widget copy carries the remaining text as its
				// preset value and is placed at the page-header height on a new page. A second
				// copy at the design position joins the splice paging widgets. If no design widget
				// is found, nothing is queued.
				AbstractPrintWidget designWidget = RelativeContextUtils.getDesignWidget(output.getId(), (SpliceRelativeContext) getRelativeContext());
				if (designWidget != null) {
					AbstractPrintWidget copy = (AbstractPrintWidget) designWidget.copy();
					Rectangle copyRect = new Rectangle();
					copyRect.setLocation(designWidget.getRectangle().x, RelativeContextUtils.getPageHeaderOrFooterHeight(((SpliceRelativeContext) getRelativeContext()).getCalPage(), true));
					copyRect.setSize(designWidget.getRectangle().width, designWidget.getRectangle().height);
					copy.setRectangle(copyRect);
					TextField outputValue = new TextField(textRemain);
					((PWText) copy).setOutputValue(outputValue);
					((SpliceRelativeContext) this.getRelativeContext()).addWidgetToNewPage(copy);

					AbstractPrintWidget copyRaw = (AbstractPrintWidget) designWidget.copy();
					Rectangle rawRect = new Rectangle();
					rawRect.setLocation(designWidget.getRectangle().x, designWidget.getRectangle().y);
					rawRect.setSize(designWidget.getRectangle().width, designWidget.getRectangle().height);
					copyRaw.setRectangle(rawRect);
					((SpliceRelativeContext) this.getRelativeContext()).addWidgetToSplicePagingWidget(copyRaw);
				}
				this.endOutput(output);
			}
		}
		else {
			// With no overflow, or a widget that is not Nature-paged, the widget is finished here.
			this.endOutput(output);
		}

	}
}
