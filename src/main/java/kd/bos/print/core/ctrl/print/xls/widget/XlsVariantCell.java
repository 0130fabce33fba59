/*
 * Text cell that stores a value of the form &[...] without its marker, unless the execution
 * context is running fast.
 */
package kd.bos.print.core.ctrl.print.xls.widget;

import kd.bos.print.core.ExecuteContext;

public class XlsVariantCell extends XlsLabelCell {

	public void setValue(Object value) {
		String text = (String) value;
		// Example: "&[amount]" is stored as "amount"; in fast-run mode it is stored unchanged.
		if (text != null && text.startsWith("&[") && text.endsWith("]") && !ExecuteContext.get().isRunFast()) {
			text = text.substring(2, text.length() - 1);
		}
		super.setValue(text);
	}
}
