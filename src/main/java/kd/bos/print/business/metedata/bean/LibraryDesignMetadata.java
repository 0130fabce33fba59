/*
 * Template library record mapped to table T_SVC_PRINTTPL, adding group id, paper direction, a
 * preview picture and its width and height to the shared design properties. Its property names
 * mirror the element names used in LibraryMetaXml.
 */
package kd.bos.print.business.metedata.bean;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(tableName = "T_SVC_PRINTTPL")
public class LibraryDesignMetadata extends AbstractDesignMetadata {
	private long groupId;
	private String paperdirection;
	/**
	 * Picture dimensions are primitive ints mapped to INTEGER columns, so an unset size reads as
	 * 0.
	 */
	private int picwidth;
	private int picHeight;
	private String picture;

	@SimplePropertyAttribute(alias = "FGROUPID", dbType = Types.BIGINT)
	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	@SimplePropertyAttribute(alias = "FDIRECTION", dbType = Types.VARCHAR)
	public String getPaperdirection() {
		return paperdirection;
	}

	public void setPaperdirection(String paperdirection) {
		this.paperdirection = paperdirection;
	}

	@SimplePropertyAttribute(alias = "FPIC_WIDTH", dbType = Types.INTEGER)
	public int getPicwidth() {
		return picwidth;
	}

	public void setPicwidth(int picwidth) {
		this.picwidth = picwidth;
	}

	@SimplePropertyAttribute(alias = "FPIC_HEIGHT", dbType = Types.INTEGER)
	public int getPicHeight() {
		return picHeight;
	}

	public void setPicHeight(int picHeight) {
		this.picHeight = picHeight;
	}

	@SimplePropertyAttribute(alias = "FPICTURE", dbType = Types.VARCHAR)
	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
