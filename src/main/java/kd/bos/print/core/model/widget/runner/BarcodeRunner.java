/*
 * Works out a barcode widget's output. run chooses the value to encode: first a value already on
 * the widget, then the bound field of its data source, then custom text or its formula. It adds
 * the prefix and suffix, then replaces the value with a MapField of rendering settings built by
 * generateConfig. execute then passes the widget to the inherited cacheOutput and endOutput. The
 * before-output plugin event fires before any value is read.
 */
package kd.bos.print.core.model.widget.runner;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.MapField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;

public class BarcodeRunner extends AbstractRunner<PWBarcode> {

	/**
	 * Key for the auto-fit flag in the rendering config.
	 */
	private static final String AUTO_MATCH = "autoMatch";

	@Override
	public void execute(IWidgetExecuteHelper helper) {
		this.helper = helper;
		// run must come before endOutput, since endOutput clears outputWidget.
		PWBarcode output = run(helper);
		cacheOutput(output);
		endOutput(output);
	}

	private PWBarcode run(IWidgetExecuteHelper helper) {
		this.helper = helper;
		// Assumes setWidget was called with a PWBarcode.
		PWBarcode output = (PWBarcode) outputWidget;

		BarcodeObject barcodeObject = output.getBarcodeObject();

		PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
		if (pluginProxy != null) {
			BeforeOutputWidgetEvent evt = new BeforeOutputWidgetEvent<>(output);
			pluginProxy.fireBeforeOutputWidget(evt);
		}
		Field outputValue = null;
		Field opValue = output.getOutputValue();
		String ds = getOutputWidget().getDatasource();
		if (opValue != null) {
			// 如果是自动加载分录行，这里会得到当前分录行的处理后的值
			outputValue = opValue;
		} else if (StringUtils.isNotBlank(ds)) {
			// With a data source but no bound field, outputValue stays null, and null is stored as
			// the widget's output value.
			if (StringUtils.isNotBlank(barcodeObject.getBindField())) {
				String fieldName = barcodeObject.getBindField();
				outputValue = this.getDataHelper(helper, ds).getFieldValue(ds, fieldName);
			}
		} else {
			List<Object> formulaData = ((PWBarcode) getOutputWidget()).getFormulaData();
			// Without a data source, the bind field holds literal text, with the sample text as
			// fallback; a non-empty formula list overrides both.
			String text = barcodeObject.getBindField();
			if (StringUtils.isBlank(text)) {
				text = barcodeObject.getSampleTxt();
			}
			outputValue = new TextField(text);
			//原有自定义文本，定义了公式
			if (formulaData != null && !formulaData.isEmpty()) {
				outputValue = new TextField(getFormulaValue(formulaData,output,this.helper));
			}
		}
		// A null or blank value skips the config, so the widget keeps the raw field or null.
		if (outputValue != null && StringUtils.isNotBlank(outputValue.getValue())) {
			String code;
			if (outputValue.getValue() instanceof BigDecimal) {
				// BigDecimal 用 toPlainString，避免输出科学计数法
				code = ((BigDecimal) outputValue.getValue()).toPlainString();
			} else {
				code = outputValue.getValue().toString();
			}
			String prefix = barcodeObject.getPrefix();
			String suffix = barcodeObject.getSuffix();
			if (StringUtils.isNotBlank(prefix)) {
				code = prefix + code;
			}
			if (StringUtils.isNotBlank(suffix)) {
				code = code + suffix;
			}
			// The three 2D types are matched case-insensitively.
			boolean isQr = "QR_CODE".equalsIgnoreCase(barcodeObject.getBarcodeType())
					|| "DATA_MATRIX".equalsIgnoreCase(barcodeObject.getBarcodeType())
					|| "PDF_417".equalsIgnoreCase(barcodeObject.getBarcodeType());
			if (isQr && containsNonAsciiChar(code)) {
				// 二维码、Data Matrix、PDF417 含非ASCII字符时在末尾补一个换行
				code = code + "\n";
			}
			Map config = generateConfig(barcodeObject, code);

			outputValue = new MapField(config);
		}

		output.setOutputValue(outputValue);
		return output;
	}

	private boolean containsNonAsciiChar(String code) {
		for (int i = 0; i < code.length(); i++) {
			char c = code.charAt(i);
			// A character counts only above 0x80, e.g. 'é' (0xE9) does while ASCII letters do not.
			if (c > 0x80) {
				return true;
			}
		}
		return false;
	}

	private Map<String, Object> generateConfig(BarcodeObject barcodeObject, String code) {
		Map<String, Object> config = new HashMap<>();
		config.put("barcode", code);

		// Stored sizes are scaled by 0.1, e.g. a height of 500 becomes 50.0.
		double height = barcodeObject.getHeight() * 0.1;
		double width = barcodeObject.getWidth() * 0.1;
		config.put("height", height);
		config.put("width", width);
		config.put("dpi", barcodeObject.getDpi());
		config.put("modelWidth", barcodeObject.getModelWidth());

		config.put("shape", barcodeObject.getShape());

		if (barcodeObject.getScale() == 3) {// 缩放比例为3时自动适应，值转成boolean类型
			config.put(AUTO_MATCH, true);
		} else {
			config.put(AUTO_MATCH, false);
		}

		config.put("barcodeType", barcodeObject.getBarcodeType());  //条码类型
		config.put("showText", barcodeObject.isShowText()); //是否显示条码内容文本
		config.put("errorCorrectionLevel", barcodeObject.getErrorCorrection());
		config.put("rotate", barcodeObject.getRotate());
		return config;
	}

}
