package kd.bos.print.core.plugin.event;

import java.io.Serializable;

import kd.bos.print.core.service.PrtAttach;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Fired when all files of a print task are written, with the task's files and page total.
 */
@SdkPublic
public class EndExportEvent implements Serializable {

	private PrtAttach prtAttach;

	/**
	 * Stays 0 until setPageTotal is called, just as prtAttach stays null until setPrtAttach is
	 * called.
	 */
	private int pageTotal;

	public PrtAttach getPrtAttach() {
		return prtAttach;
	}

	@SdkInternal
	public void setPrtAttach(PrtAttach prtAttach) {
		this.prtAttach = prtAttach;
	}

	public int getPageTotal() {
		return pageTotal;
	}

	@SdkInternal
	public void setPageTotal(int pageTotal) {
		this.pageTotal = pageTotal;
	}
}
