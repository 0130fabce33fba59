package kd.bos.print.core.ctrl.print.xls.translater;

import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsContainer;
import kd.bos.print.core.model.ui.component.IPainter;

/**
 * Canvas转适配器：容器的边框，其下层元素移到纸张上
 */
public class Canvas_V2X extends AR1PNode_V2X {

	protected IXlsNode createXlsNode() {
		return new XlsContainer();
	}

	protected void exportSpecial(IPainter n, IXlsNode o) {
		exportChildren(n, o);
	}
}
