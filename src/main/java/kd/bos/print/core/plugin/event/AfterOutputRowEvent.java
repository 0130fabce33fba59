package kd.bos.print.core.plugin.event;

import java.io.Serializable;

import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.plugin.event.bo.PWGridBo;
import kd.bos.print.core.plugin.event.bo.PWGridRowBo;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Fired when a grid row has been built with its cells and height, before it is added to the
 * page. A plugin may change its cells or cancel it.
 */
@SdkPublic
public class AfterOutputRowEvent implements Serializable {

	/**
	 * Transient, like grid, so both are dropped when the event is serialized; only the cancel flag
	 * survives.
	 */
	private transient AbstractPWGridRow outputRow;

	private transient AbstractPWGrid grid;

	/**
	 * False by default, so the row is output unless a plug-in sets it.
	 */
	private boolean cancleOutput;

	@SdkInternal
	public AfterOutputRowEvent(AbstractPWGridRow outputRow) {
		this.outputRow = outputRow;
	}

	@SdkInternal
	public void setGrid(AbstractPWGrid grid) {
		this.grid = grid;
	}

	public PWGridBo getGrid() {
		// A new wrapper on each call, over whatever setGrid last stored; that is null until
		// setGrid is called.
		return new PWGridBo(grid);
	}

	public PWGridRowBo getRow() {
		return new PWGridRowBo(outputRow);
	}

	public boolean isCancleOutput() {
		return cancleOutput;
	}

	public void setCancleOutput(boolean cancleOutput) {
		this.cancleOutput = cancleOutput;
	}
}
