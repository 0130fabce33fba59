package kd.bos.print.core.plugin.event;

import kd.bos.print.core.execute.render.common.linewrap.ILineWrapSymbols;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Fired before text is wrapped into lines; a plugin may change the symbols that decide where a
 * line may break.
 */
@SdkPublic
public class LineWrapEvent {

	/**
	 * There is no setter, so a plugin changes the symbols through the object returned by
	 * getLineWrapSymbols.
	 */
	private ILineWrapSymbols lineWrapSymbols;

	@SdkInternal
	public LineWrapEvent(ILineWrapSymbols lineWrapSymbols) {
		this.lineWrapSymbols = lineWrapSymbols;
	}

	public ILineWrapSymbols getLineWrapSymbols() {
		return lineWrapSymbols;
	}
}
