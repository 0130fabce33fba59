package kd.bos.print.core.ctrl.print.xls.translater;

import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsLabelCell;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.LabelCell;

/**
 * LabelCell转适配器
 */
public class LabelCell_V2X extends AR1PNode_V2X {

	protected IXlsNode createXlsNode() {
		return new XlsLabelCell();
	}

	protected void exportSpecial(IPainter n, IXlsNode o) {
		((XlsLabelCell) o).setValue(((LabelCell) n).getText());
	}
}
