package kd.bos.print.core.plugin.event;

import java.io.Serializable;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.plugin.event.bo.PWGridBo;
import kd.bos.print.core.plugin.event.bo.PWGridRowBo;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Fired before a grid row is output. Detail rows come with the iterator over the grid's data,
 * other rows with the data helper. A plugin may cancel the row.
 */
@SdkPublic
public class BeforeOutputRowEvent implements Serializable {

	/**
	 * The row, grid, iterator and data helper are transient, so a serialized copy of this event
	 * carries only the cancel flag.
	 */
	private transient AbstractPWGridRow row;

	private transient AbstractPWGrid grid;

	private transient PdIterator iterator;

	private transient IWidgetExecuteHelper.IDataHelper dataHelper;

	private boolean cancleOutput;

	@SdkInternal
	public BeforeOutputRowEvent(AbstractPWGridRow row, PdIterator iterator) {
		this.row = row;
		this.iterator = iterator;
	}

	@SdkInternal
	public BeforeOutputRowEvent(AbstractPWGridRow row, IWidgetExecuteHelper.IDataHelper dataHelper) {
		this.row = row;
		this.dataHelper = dataHelper;
	}

	@SdkInternal
	public void setGrid(AbstractPWGrid grid) {
		this.grid = grid;
	}

	public PWGridBo getGrid() {
		// grid stays null until setGrid is called. Each call wraps the current grid in a new view.
		return new PWGridBo(grid);
	}

	public PWGridRowBo getRow() {
		return new PWGridRowBo(row);
	}

	/**
	 * The value of a field for this row: from the grid's current data row for a detail row,
	 * otherwise from the data source.
	 */
	public Field getFieldValue(String dataSource, String field) {
		// Each constructor sets only one of iterator and dataHelper. When the iterator is set, it
		// wins and dataSource is ignored.
		if (iterator != null) {
			return iterator.getField(field);
		}
		return dataHelper.getFieldValue(dataSource, field);
	}

	public boolean isCancleOutput() {
		return cancleOutput;
	}

	public void setCancleOutput(boolean cancleOutput) {
		this.cancleOutput = cancleOutput;
	}
}
