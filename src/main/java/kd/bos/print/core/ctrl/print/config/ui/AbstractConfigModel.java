package kd.bos.print.core.ctrl.print.config.ui;

import kd.bos.print.core.ctrl.print.config.IConfigModel;
import kd.bos.print.core.ctrl.print.config.PrintJobConfig;

/**
 * Base of the configuration models of a print job; the id is the one of the job's configuration.
 */
public abstract class AbstractConfigModel implements IConfigModel {

	protected PrintJobConfig manager;

	/**
	 * The id is null until a job configuration is installed, and then the translators write no id.
	 */
	public String getID() {
		return manager == null ? null : manager.getID();
	}

	/**
	 * Replaces any earlier binding. Passing null unbinds, and the id becomes null.
	 */
	public void installManager(PrintJobConfig manager) {
		this.manager = manager;
	}
}
