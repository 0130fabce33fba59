package kd.bos.print.core.plugin.event;

import java.io.Serializable;

import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Fired for each image of a rich text; a plugin may replace the address the image is read from.
 */
@SdkPublic
public class ParseRichImgEvent implements Serializable {

	private String imageSrc;

	@SdkInternal
	public ParseRichImgEvent(String imageSrc) {
		this.imageSrc = imageSrc;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	/**
	 * The last value set is the address the image is read from. It is passed on unchecked.
	 */
	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
	}
}
