/*
 * Supplies the layout-grid kinds of cell, column and row; createRow accepts only row type 1 and
 * makes a LayoutGridRow of the given size.
 */
package kd.bos.print.core.model.designer.grid.layoutgrid;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractColumn;
import kd.bos.print.core.model.designer.grid.AbstractRow;

public class LayoutGridFactory implements IGridsFactory {

	public AbstractCell createCell() {
		return new LayoutGridCell();
	}

	public AbstractColumn createColumn() {
		return new LayoutGridColumn();
	}
	public AbstractRow createRow(int type, int size) {
		// 只支持普通行
		if (type == 1) {
			AbstractRow row = new LayoutGridRow(size);
			return row;
		}
		// Every type other than 1 ends here with an IllegalArgumentException and a localized
		// message.
		throw new IllegalArgumentException(ResManager.loadKDString(
				"类型错误", "LayoutGridFactory_0", "bos-print-core",
				new Object[0]));
	}

	public static LayoutGridFactory getLayoutGridFactory() {
		return new LayoutGridFactory();
	}

}
