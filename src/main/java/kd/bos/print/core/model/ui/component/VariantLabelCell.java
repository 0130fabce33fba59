/*
 * Text cell whose displayed text can hold variables that are resolved against the painter info
 * when painted, except in fast execution mode.
 */
package kd.bos.print.core.model.ui.component;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.print.util.KPrintUtil;

/**
 * 带有变量的字符
 */
public class VariantLabelCell extends R1PLabelCell
{
	public VariantLabelCell()
	{
		super();
	}
	
	public String getParserText(PainterInfo info)
	{
		String theText = getText();
		if(ExecuteContext.get().isRunFast()) {//快速执行模式下不解析变量
			return theText;
		}
		// 去掉 &[ ] 包裹
		if(theText!=null&&theText.startsWith("&[")&&theText.endsWith("]")){
			theText = theText.substring(2,theText.length()-1);
		}
		return KPrintUtil.parseVariant(info, theText);
	}
}
