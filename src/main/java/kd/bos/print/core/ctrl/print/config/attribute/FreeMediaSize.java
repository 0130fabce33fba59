package kd.bos.print.core.ctrl.print.config.attribute;

import javax.print.attribute.standard.MediaSize;

/**
 * A paper size with no standard name, named by the printer.
 */
public class FreeMediaSize extends MediaSize {

	private static final long serialVersionUID = 1L;

	/**
	 * Units are those of MediaSize, e.g. MediaSize.MM. MediaSize throws IllegalArgumentException
	 * when the width exceeds the height. Afterwards MediaSize.getMediaSizeForName can find this
	 * size by its name.
	 */
	public FreeMediaSize(float width, float height, int units, MediaSizeNameExtend name) {
		super(width, height, units, name);
	}
}
