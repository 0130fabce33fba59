/*
 * Imports a text design node into a PWText widget: importSpecial copies the datasource, bind field
 * and formula data, then dTextProp2W copies the formatting options.
 */
package kd.bos.print.core.execute.importer.impl;

import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.common.ITextSupport;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWText;

public class R1PText_D2W extends AR1PNode_D2W {

	@Override
	protected IPrintWidget createWidget(IReportObject node) {
		return new PWText();
	}

	@Override
	protected void importSpecial(IReportObject design, IPrintWidget widget) {
		TextObject node = (TextObject) design;
		PWText widgetText = (PWText) widget;
		
		String ds = node.getDatasource();
		widgetText.setDatasource(ds);
		widgetText.setBindField(node.getBindField());
		widgetText.setFormulaData(node.getFormulaData());
		
		dTextProp2W(widgetText,node);
	}
	
	/**
	 * The grid importers also call this for their cells, so any text option added here reaches
	 * standalone text widgets and grid cells alike. It also sets the widget's adjust-height flag,
	 * which the grid importers read right after calling it to decide whether the whole row adjusts
	 * its height.
	 */
	static void dTextProp2W(PWText widgetText,ITextSupport textSupport){
		widgetText.setDivideCharNums(textSupport.getDivideCharNums());
		widgetText.setDivideModel(textSupport.getDivideModel());
		widgetText.setIgnoreZero(textSupport.isIgnoreZero());
		widgetText.setIgnoreTailZero(textSupport.isIgnoreTailZero());
		widgetText.setTextFormat(textSupport.getTextFormat());
		widgetText.setAdjustHeight(textSupport.isAdjustHeight());
		widgetText.setCurrencyFormat(textSupport.getCurrencyFormat());
		widgetText.setUppercaseType(textSupport.getUppercaseType());
		widgetText.setFormat(textSupport.getFormat());
		widgetText.setPrecision(textSupport.getPrecision());
		widgetText.setThousandSplit(textSupport.isThousandSplit());
		widgetText.setNegativeType(textSupport.getNativeType());
		widgetText.setShowRedNegative(textSupport.isShowRedNegative());
		widgetText.setShowPercentage(textSupport.isShowPercentage());
		widgetText.setFormulaData(textSupport.getFormulaData());
		widgetText.setLineWrapRule(textSupport.getLineWrapRule());
		widgetText.setWordFlex(textSupport.isWordFlex());
	}

}
