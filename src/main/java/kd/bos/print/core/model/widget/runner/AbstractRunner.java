/*
 * Base class for print-widget runners. It holds the widget being run, the execute helper and a
 * shared RelativeContext, and drives each widget's output lifecycle. beginOutput records a canvas
 * widget's position and, for Nature widgets, scans its relative layout. cacheOutput either fires
 * the after-output plugin event and hands the widget to the context at once, or queues it under
 * its page code. endOutput records the position again and clears the widget. Subclasses call
 * setWidget, fill the widget's value (often through getFormulaValue), then call the output steps;
 * relativeContext must be set first, because every output and header/footer method dereferences
 * it.
 */
package kd.bos.print.core.model.widget.runner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.DateTimeField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.AfterOutputWidgetEvent;
import kd.bos.print.core.service.IFormulaService;
import kd.bos.service.InteTimeZone;
import kd.bos.util.StringUtils;

/**
 * T is the widget type that getOutputWidget casts to, so a runner should only be given widgets of
 * its own T.
 */
public abstract class AbstractRunner<T extends AbstractPrintWidget> implements IRunner {

	/**
	 * Set by setWidget and reset to null in endOutput, so it only holds a widget between those two
	 * calls.
	 */
	protected IPrintWidget outputWidget;

	/**
	 * Left null here; subclasses assign it in execute, so getWidgetHelper returns null until a run
	 * starts.
	 */
	protected IWidgetExecuteHelper helper;

	/**
	 * Shared with the caller; the header and footer heights and all position and caching calls
	 * read and write this object.
	 */
	protected RelativeContext relativeContext;

	/**
	 * The cast is unchecked, so a widget of another type only fails where the caller uses the
	 * result as T.
	 */
	@SuppressWarnings("unchecked")
	protected T getOutputWidget() {
		return (T) outputWidget;
	}

	@Override
	public void beginOutput(AbstractPrintWidget outputWidget) {
		// Non-canvas widgets take no part in position tracking.
		if (outputWidget.isCanvasWidget()) {
			this.getRelativeContext().recordPosition(outputWidget);
			PrintAtPage atPage = outputWidget.getPrintAtPage();
			if (atPage == PrintAtPage.Nature) {
				// Only Nature widgets are scanned for relative placement; widgets pinned to a page
				// keep their own position.
				this.getRelativeContext().scanRelative(outputWidget);
			}
		}
	}

	/**
	 * 输出前，输出打印控件之前，可以被子类覆写
	 * @param outputWidget AbstractPrintWidget
	 */
	protected void beforeCacheOutput(AbstractPrintWidget outputWidget) {
		// Fires the after-output event, not a before event, and only when a plugin proxy is
		// present.
		PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
		if (pluginProxy != null) {
			AfterOutputWidgetEvent evt = new AfterOutputWidgetEvent<>(outputWidget);
			pluginProxy.fireAfterOutputWidget(evt);
		}
	}

	@Override
	public void cacheOutput(AbstractPrintWidget outputWidget) {
		// Non-canvas widgets are neither shown nor queued here.
		if (!outputWidget.isCanvasWidget()) {
			return;
		}
		PrintAtPage atPage = outputWidget.getPrintAtPage();
		// Nature and First widgets are placed now; any other PrintAtPage value is stored under its
		// code for later placement.
		if (atPage == PrintAtPage.Nature || atPage == PrintAtPage.First) {
			//当前就显示打印
			this.beforeCacheOutput(outputWidget);
			this.getRelativeContext().cacheOutPutWidget(outputWidget);
		} else {
			//缓存延后显示
			this.getRelativeContext().addWidget(atPage.getCode(), outputWidget);
		}
	}

	@Override
	public void endOutput(AbstractPrintWidget outputWidget) {
		if (outputWidget.isCanvasWidget()) {
			this.getRelativeContext().recordPosition(outputWidget);
		}
		// Clearing the widget lets the same runner be reused for the next widget.
		this.outputWidget = null;
	}

	public RelativeContext getRelativeContext() {
		return relativeContext;
	}

	public void setRelativeContext(RelativeContext relativeContext) {
		this.relativeContext = relativeContext;
	}

	@Override
	public void setWidget(IPrintWidget outputWidget) {
		this.outputWidget = outputWidget;
	}

	/**
	 * Does nothing by default; runners for containers override it to run their children.
	 */
	@Override
	public void executeChildren(IPrintWidgetContainer container, List<IPrintWidget> children) {

	}

	public IWidgetExecuteHelper getWidgetHelper() {
		return helper;
	}


	/**
	 * Every data source name is served by the helper's single data helper.
	 */
	protected IWidgetExecuteHelper.IDataHelper getDataHelper(IWidgetExecuteHelper helper, String ds) {
		IWidgetExecuteHelper.IDataHelper dataHelper = helper.getDataHelper();
		return dataHelper;
	}

	public int getHeaderHeight() {
		return getRelativeContext().getHeaderHeight();
	}

	public void setHeaderHeight(int headerHeight) {
		getRelativeContext().setHeaderHeight(headerHeight);
	}

	public int getFooterHeight() {
		return getRelativeContext().getFooterHeight();
	}

	public void setFooterHeight(int footerHeight) {
		getRelativeContext().setFooterHeight(footerHeight);
	}

	/**
	 * A minus sign is removed before the check, e.g. "-42" becomes "42" and is numeric, while null
	 * or "" is false; the digit test itself is left to StringUtils.isNumeric.
	 */
	protected boolean isNumeric(String num) {
		if (num == null || StringUtils.isEmpty(num)) {
			return false;
		}
		if (num.startsWith("-")) {
			num = num.replace("-", "");
		}
		num = num.trim();
		return StringUtils.isNumeric(num);
	}

	//兼容老格式，老格式有的不以‘=’开头
	protected Object runFormula(IWidgetExecuteHelper helper, IPrintWidget widget, String target) {
		// Only "=" or "$" targets are run, minus that one prefix character; null or any other text
		// gives null. Date results come back as text formatted in the system time zone.
		if (target != null && (target.startsWith("=") || target.startsWith("$"))) {
			//$来自于公式设计器
			Object result = helper.runFormula(widget, target.substring(1));
			if (result instanceof Date) {
				InteTimeZone sysTz = InteTimeZone.getSysTimeZone();
				return sysTz.format((Date) result);
			}
			return result;
		}
		return null;
	}

	/**
	 * 获取公式的运行结果
	 */
	public String getFormulaValue(List<Object> formulaData,AbstractPrintWidget output,IWidgetExecuteHelper helper){
		// Every element goes into classify in its original order; map items are changed in place
		// by adding a "value" entry, so the formula service sees the whole expression with the
		// data filled in.
		List<Object> classify = new ArrayList<>();
		for(int i = 0; i < formulaData.size(); i++){
			Object object = formulaData.get(i);
			if(object instanceof Map){
				Map mapObj= (Map) object;
				classify.add(object);
				String ds = (String) mapObj.get("dataSource");
				String bindField = (String) mapObj.get("bindField");
				String textFormat = (String) mapObj.get("textFormat");
				String dsType = (String) mapObj.get("dsType");
				String value = "value";
				// System items are run as formulas on bindField, except on widgets printed on All
				// pages, where they stay unevaluated. Then "=", "(" and ")" are stripped from
				// bindField, e.g. "=ABC()" becomes "ABC".
				if(StringUtil.equals(ds,"$DsKey=[System]")){
					if (output.getPrintAtPage() != PrintAtPage.All) {
						Object formulaResult = runFormula(helper, (IPrintWidget) output, bindField);
						((Map) object).put(value,new TextField(formulaResult == null ? "" : formulaResult.toString()).getValue());
						if (bindField.contains("=") || bindField.contains("(") || bindField.contains(")")) {
							bindField = bindField.replace("=", "").replace("(", "").replace(")", "");
							((Map) object).put("bindField",bindField);
						}
					}
				} else {
					// Entry and sub-entry sources give one field per row as a list. For ENTRY, a
					// missing or empty visitor leaves an empty CollectionField, so the list is
					// empty; SUBENTRY expects the visitor to exist.
					if(DsType.ENTRY == DsType.from(dsType) || DsType.SUBENTRY == DsType.from(dsType)){
						CollectionField collectionField = new CollectionField();
						if(DsType.ENTRY == DsType.from(dsType)){
							R1PDataVisitor dataVisitor = this.getDataHelper(helper,ds).getDataVisitor(ds);
							if(dataVisitor != null && dataVisitor.getRowsCount() > 0){
								collectionField = dataVisitor.getCollectionField(ds, false);
							}
						} else {
							collectionField = this.getDataHelper(helper,ds).getDataVisitor(ds).getCollectionField(ds, false);
						}
						PdIterator it = collectionField.iterator();
						List<Object> fieldValues = new ArrayList(16);
						// Rows advance only through it.next at the end of the body; each break
						// stops the list after the current row.
						while (it.hasNext()) {
							Field fieldValue = it.getField(bindField);
							fieldValues.add(fieldValue);
							// For date-time fields, the loop walks back from position i to the
							// nearest string containing "("; unless that string contains "count",
							// only the first row is collected.
							if (fieldValue instanceof DateTimeField) {
								boolean singleEntryRow = true;
								ListIterator<Object> listIterator = formulaData.listIterator(i);
								while (listIterator.hasPrevious()) {
									Object last = listIterator.previous();
									if (!(last instanceof String) || !((String) last).contains("(")) {
										continue;
									}
									if (((String) last).contains("count")) {
										singleEntryRow = false;
									}
									break;
								}
								if (singleEntryRow) {
									break;
								}
							}
							// The preceding element is read as the wrapping function's name; for
							// LEFT, RIGHT or SUBSTRING only the current row's field is collected.
							// If i is 0 there is no preceding element, so no wrapping function is
							// assumed.
							if (i > 0 && formulaData.get(i - 1) instanceof String && (((String) formulaData.get(i - 1)).contains("LEFT")
									|| ((String) formulaData.get(i - 1)).contains("RIGHT")
									|| ((String) formulaData.get(i - 1)).contains("SUBSTRING"))) {
								break;
							}
							it.next();
						}
						((Map) object).put(value,fieldValues);
					} else {
						// Any other source, such as a header field, gives a single Field for the
						// current data.
						Field fieldValue = this.getDataHelper(helper, ds).getFieldValue(ds, bindField);
						((Map) object).put(value,fieldValue);
					}
				}
			} else {
				classify.add(object);
			}
		}
		// The service joins the strings and the resolved values and returns the final text.
		IFormulaService formulaService = ExecuteContext.get().getServiceProxy().getFormulaService();
		return formulaService.parseExp(classify);
	}

	/**
	 * 格式需要根据字段的类别来处理
	 * @param tplSetFormat 模板指定的格式
	 * @param outputValue 原值
	 * @return 实际应用的格式
	 */
	protected String getFormat(String tplSetFormat, Field outputValue) {
		// "-" means "use the field's own format": any other template format wins, and if the field
		// has no format, "-" is returned as it is.
		if(!StringUtil.equals(tplSetFormat, "-")) {
			return tplSetFormat;
		}
		String format = outputValue.getFormat();
		if(StringUtil.isEmptyString(format)) {
			return tplSetFormat;
		}
		return format;
	}
}
