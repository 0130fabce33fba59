package kd.bos.print.core.ctrl.print.xls.translater;

import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsPaper;
import kd.bos.print.core.model.ui.component.IPainter;

/**
 * Paper转适配器：页面及其全部下层元素
 */
public class Paper_V2X extends AR1PNode_V2X {

	protected IXlsNode createXlsNode() {
		return new XlsPaper();
	}

	protected void exportSpecial(IPainter n, IXlsNode o) {
		((XlsPaper) o).setPaintInfo(n.getPainterInfo());
		exportChildren(n, o);
	}
}
