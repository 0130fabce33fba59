package kd.bos.print.core.ctrl.print.xls.translater;

import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsLabelCell;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.R1PLabelCell;

/**
 * 支持隔位符及自适应行高的文本单元格(R1PLabelCell)转适配器
 */
public class DividableObject_V2X extends LabelCell_V2X {

	protected void exportSpecial(IPainter n, IXlsNode o) {
		super.exportSpecial(n, o);
		R1PLabelCell cell = (R1PLabelCell) n;
		XlsLabelCell xls = (XlsLabelCell) o;
		if (cell.getDivideCharNums() > 0) {
			xls.setDivideModel(cell.getDivideModel());
		}
		xls.setAdjuestHeight(cell.isUseAdjustHeightRender());
	}
}
