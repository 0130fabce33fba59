package kd.bos.print.core.plugin.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Asks plugins for the rows of a custom data source; the rows they add are what is printed.
 */
@SdkPublic
public class CustomDataLoadEvent implements Serializable {

	private CustomDataSource dataSource;

	/**
	 * Starts empty. The getter hands out this list itself, so plugins add their rows to it
	 * directly.
	 */
	private List<DataRowSet> customDataRows = new ArrayList<>();

	@SdkInternal
	public CustomDataLoadEvent(CustomDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public CustomDataSource getDataSource() {
		return dataSource;
	}

	public List<DataRowSet> getCustomDataRows() {
		return customDataRows;
	}
}
