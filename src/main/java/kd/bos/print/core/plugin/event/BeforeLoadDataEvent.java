package kd.bos.print.core.plugin.event;

import java.io.Serializable;

import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Fired before the data of a data source is loaded; a plugin may change what is queried.
 */
@SdkPublic
public class BeforeLoadDataEvent implements Serializable {

	private PrtDataSource dataSource;

	@SdkInternal
	public BeforeLoadDataEvent(PrtDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public PrtDataSource getDataSource() {
		// Returns the object given to the constructor, not a copy, so changes made through it
		// reach the load.
		return dataSource;
	}
}
