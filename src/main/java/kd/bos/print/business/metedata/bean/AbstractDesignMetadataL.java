/*
 * Serializable bean for a localized-name row with four string properties: pkId, id, name and
 * localeId. Getter annotations give each column alias and SQL type, with FID rather than FPKID
 * flagged as the primary key, and name declared as NVARCHAR. Subclasses supply the table through a
 * type annotation.
 */
package kd.bos.print.business.metedata.bean;

import java.io.Serializable;
import java.sql.Types;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class AbstractDesignMetadataL  implements Serializable{
	
	private String pkId;
	private String id;
	private String name;
	private String localeId;
	
	@SimplePropertyAttribute(alias = "FPKID", dbType = Types.VARCHAR)
	public String getPkId() {
		return pkId;
	}
	public void setPkId(String pkId) {
		this.pkId = pkId;
	}
	@SimplePropertyAttribute(alias = "FID", dbType = Types.VARCHAR,isPrimaryKey=true)
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	@SimplePropertyAttribute(alias = "FNAME", dbType = Types.NVARCHAR)
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@SimplePropertyAttribute(alias = "FLOCALEID", dbType = Types.VARCHAR)
    public String getLocaleId() {
		return localeId;
	}
	public void setLocaleId(String localeId) {
		this.localeId = localeId;
	}
}
