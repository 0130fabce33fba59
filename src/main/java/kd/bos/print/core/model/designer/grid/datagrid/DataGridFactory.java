/*
 * Builds the cells, columns and rows that a data grid is made of. createRow maps an integer row
 * type to a concrete row class, and types 1 and 6 both yield a normal row that differs only in its
 * stat flag.
 */
package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractColumn;
import kd.bos.print.core.model.designer.grid.AbstractRow;

public class DataGridFactory implements IGridsFactory {

	public AbstractCell createCell() {
		return new DataGridCell();
	}

	public AbstractColumn createColumn() {
		return new DataGridColumn();
	}

	public final AbstractRow createRow(int type, int size) {
		AbstractRow row = null;

		// 1:普通行 2:明细行 3:分组行 6:统计行
		switch (type) {
		case 2:
			row = new DataGridDetailRow(size);
			break;
		case 1:
			row = new DataGridNormalRow(size);
			((DataGridNormalRow) row).setStatRow(false);
			break;
		case 3:
			row = new DataGridGroupRow(size);
			break;
		case 6:
			row = new DataGridNormalRow(size);
			((DataGridNormalRow) row).setStatRow(true);
			break;
		// Any other type code, such as 4 or 5, fails with an IllegalArgumentException that carries
		// a localized message.
		default:
			throw new IllegalArgumentException(ResManager.loadKDString(
					"类型错误", "DataGridFactory_0", "bos-print-core",
					new Object[0]));
		}
		return row;
	}

	public static DataGridFactory getPrintDataGridFactory() {
		return new DataGridFactory();
	}

}
