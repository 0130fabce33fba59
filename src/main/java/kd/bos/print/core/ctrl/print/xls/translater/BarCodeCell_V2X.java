package kd.bos.print.core.ctrl.print.xls.translater;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;

import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsBarcodeCell;
import kd.bos.print.core.model.ui.component.BarCodeCell;
import kd.bos.print.core.model.ui.component.IPainter;

/**
 * BarCodeCell转适配器：条码配置及画入区域
 */
public class BarCodeCell_V2X extends AR1PNode_V2X {

	protected IXlsNode createXlsNode() {
		return new XlsBarcodeCell();
	}

	protected void exportSpecial(IPainter n, IXlsNode o) {
		BarCodeCell cell = (BarCodeCell) n;
		XlsBarcodeCell xls = (XlsBarcodeCell) o;
		if (cell.getConfig() != null) {
			xls.setConfig(new HashMap(cell.getConfig()));
			xls.setValue(cell.getConfig().get("barcode"));
		}
		xls.setPainBounds(new Rectangle2D.Float(0, 0, n.getWidth(), n.getHeight()));
	}
}
