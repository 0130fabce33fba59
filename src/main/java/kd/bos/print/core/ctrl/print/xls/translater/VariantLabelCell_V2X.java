package kd.bos.print.core.ctrl.print.xls.translater;

import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsVariantCell;

/**
 * VariantLabelCell转适配器：文本含页码等变量
 */
public class VariantLabelCell_V2X extends DividableObject_V2X {

	protected IXlsNode createXlsNode() {
		return new XlsVariantCell();
	}
}
