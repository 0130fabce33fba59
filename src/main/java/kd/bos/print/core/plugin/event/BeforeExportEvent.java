package kd.bos.print.core.plugin.event;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * Fired before a result file is started; the file is named after the template name, which a
 * plugin may change.
 */
@SdkPublic
public class BeforeExportEvent implements Serializable {

	/**
	 * Null when the event is created; it is filled only through the setter.
	 */
	private String fileTplName;

	public String getFileTplName() {
		return fileTplName;
	}

	public void setFileTplName(String fileTplName) {
		this.fileTplName = fileTplName;
	}
}
