package kd.bos.print.core.plugin.event;

import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.plugin.event.bo.PWGridBo;
import kd.sdk.annotation.SdkPublic;

/**
 * Fired when the rows of a grid that fit on a page have been output, before they are cached
 * for painting.
 */
@SdkPublic
public class AfterOutputGridEvent extends AfterOutputWidgetEvent<AbstractPWGrid> {

	private PWGridBo gridBo;

	public AfterOutputGridEvent(AbstractPWGrid widget) {
		super(widget);
		// The wrapper is built once, so getGrid returns the same object on every call.
		gridBo = new PWGridBo(widget);
	}

	public PWGridBo getGrid() {
		return gridBo;
	}
}
