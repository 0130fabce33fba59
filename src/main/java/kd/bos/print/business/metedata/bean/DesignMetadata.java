/*
 * Print metadata record mapped to table T_SVC_PRINTMETA, adding form id, type, business app id,
 * template id and organization columns to the shared design properties. Because the table
 * annotation sits on this class, the getTableName it inherits resolves to this table for its
 * instances.
 */
package kd.bos.print.business.metedata.bean;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(tableName = "T_SVC_PRINTMETA")
public class DesignMetadata extends AbstractDesignMetadata{

	private String formId;

	private String type;

	private String bizappid;

	private String stplId;

	private long org;

	@SimplePropertyAttribute(alias = "FBILLFORMID", dbType = Types.VARCHAR)
	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}
	
	@SimplePropertyAttribute(alias = "FTYPE", dbType = Types.CHAR)
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	@SimplePropertyAttribute(alias = "FBIZAPPID", dbType = Types.VARCHAR)
	public String getBizappid() {
		return bizappid;
	}

	public void setBizappid(String bizappid) {
		this.bizappid = bizappid;
	}
	
	@SimplePropertyAttribute(alias = "FSTPLID", dbType = Types.VARCHAR)
	public String getStplId() {
		return stplId;
	}

	public void setStplId(String stplId) {
		this.stplId = stplId;
	}
	
	/**
	 * Organization id stored as BIGINT; it is a primitive long, so an unset value reads as 0
	 * rather than null.
	 */
	@SimplePropertyAttribute(alias = "FORGID", dbType = Types.BIGINT)
	public long getOrg() {
		return org;
	}

	public void setOrg(long org) {
		this.org = org;
	}

}
