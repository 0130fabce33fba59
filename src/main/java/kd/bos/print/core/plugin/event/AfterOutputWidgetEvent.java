package kd.bos.print.core.plugin.event;

import java.io.Serializable;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Fired when a widget has its output value. A plugin that sets a modify value gets it printed
 * instead, on a copy of the widget.
 */
@SdkPublic
public class AfterOutputWidgetEvent<T extends AbstractPrintWidget> implements Serializable {

	@SdkInternal
	protected T widget;

	/**
	 * Null unless a plug-in sets it. Plug-ins share the event in list order, so a later setter
	 * overwrites an earlier one.
	 */
	private Field modifyValue;

	@SdkInternal
	public AfterOutputWidgetEvent(T widget) {
		this.widget = widget;
	}

	public String getWidgetKey() {
		return widget.getKey();
	}

	public int getPageIndex() {
		return widget.getPageIndex();
	}

	public Field getOutputValue() {
		// Read from the widget on each call; setting a modify value does not change what this
		// returns.
		return widget.getOutputValue();
	}

	public Field getModifyValue() {
		return modifyValue;
	}

	public void setModifyValue(Field modifyValue) {
		this.modifyValue = modifyValue;
	}
}
