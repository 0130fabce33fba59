package kd.bos.print.core.model.ui.view;

import java.awt.Graphics;
import java.util.Map;

import kd.bos.print.core.model.ui.component.BarCodeCell;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.PainterInfo;
import kd.bos.print.core.model.widget.barcode.BarcodeUtils;

/**
 * View of a barcode cell: the code of the cell's config drawn over the whole cell.
 */
public class BarcodeCellView extends BasicPainterView {

	/**
	 * Each call returns a new view instance.
	 */
	public static BasicPainterView createPainterView() {
		return new BarcodeCellView();
	}

	public void paint(Graphics g, IPainter painter, PainterInfo info) {
		Map config = ((BarCodeCell) painter).getConfig();
		if (config == null) {
			return;
		}
		// Width and height are truncated to int, so a 10.9 wide cell draws its barcode 10 wide. A
		// null config draws nothing.
		BarcodeUtils.paintBarcode(g, (int) painter.getWidth(), (int) painter.getHeight(), config);
	}
}
