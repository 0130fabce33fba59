/*
 * Holds the common properties of a print design record as a serializable bean: identifiers, number
 * and name, creator and modifier ids, timestamps, status, enable flag, version and a data payload.
 * Each getter carries a SimplePropertyAttribute that names its column alias and SQL type, with id
 * flagged as the primary key, so subclasses add only their own columns and a table annotation.
 * getTableName reads the DataEntityTypeAttribute of the runtime subclass through
 * getDataEntityTypeAttribute, so the same base code yields a different table for each concrete
 * class.
 */
package kd.bos.print.business.metedata.bean;

import java.io.Serializable;
import java.sql.Types;
import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class AbstractDesignMetadata  implements Serializable{

	private String id;
	private String masterid;
	private String number;
	private String name;
	private long creator;
	private long modifier;
	private java.util.Date createtime;
	private java.util.Date modifytime;
	private String status;
	private String enable;
	private String version;
    /**
     * Localized name; unlike the other properties its getter carries no column annotation, and no
     * code here links it to the plain name field.
     */
    private ILocaleString lName;

	
	/**
	 * Design content text; its getter declares it as an NCLOB column so it can hold large content.
	 */
	private String data;
	
	@SimplePropertyAttribute(isPrimaryKey = true, alias = "FID", dbType = Types.VARCHAR)
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@SimplePropertyAttribute(alias="FMASTERID", dbType=Types.VARCHAR)
	public String getMasterid() {
		return masterid;
	}
	public void setMasterid(String masterid) {
		this.masterid = masterid;
	}
	
	@SimplePropertyAttribute(alias = "FNUMBER", dbType = Types.VARCHAR)
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	
	@SimplePropertyAttribute(alias = "FCREATORID", dbType = Types.BIGINT)
	public long getCreator() {
		return creator;
	}
	public void setCreator(long creator) {
		this.creator = creator;
	}
	
	@SimplePropertyAttribute(alias = "FMODIFIERID", dbType = Types.BIGINT)
	public long getModifier() {
		return modifier;
	}
	public void setModifier(long modifier) {
		this.modifier = modifier;
	}

	@SimplePropertyAttribute(alias="FDATA", dbType=Types.NCLOB)
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
	
	@SimplePropertyAttribute(alias="FSTATUS", dbType=Types.CHAR)
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	@SimplePropertyAttribute(alias="FENABLE", dbType=Types.CHAR)
	public String getEnable() {
		return enable;
	}
	public void setEnable(String enable) {
		this.enable = enable;
	}
	@SimplePropertyAttribute(alias="FVERSION", dbType=Types.VARCHAR)
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	@SimplePropertyAttribute(alias = "FCREATETIME", dbType = Types.DATE)
	public Date getCreatetime() {
		return createtime;
	}
	
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
	
	@SimplePropertyAttribute(alias = "FMODIFYTIME", dbType = Types.DATE)
	public Date getModifytime() {
		return modifytime;
	}
	
	public void setModifytime(Date modifytime) {
		this.modifytime = modifytime;
	}
	@SimplePropertyAttribute(alias = "FNAME", dbType = Types.VARCHAR)
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public ILocaleString getlName() {
		return lName;
	}
	public void setlName(ILocaleString lName) {
		this.lName = lName;
	}
	/**
	 * Throws NullPointerException when the runtime class has no DataEntityTypeAttribute, because
	 * the lookup below then returns null; for a DesignMetadata instance it yields T_SVC_PRINTMETA.
	 */
	public String getTableName() {
		DataEntityTypeAttribute annotation = getDataEntityTypeAttribute();
		return annotation.tableName();
	}
	/**
	 * Looks up the annotation on getClass() rather than on AbstractDesignMetadata, so the result
	 * depends on the concrete subclass; a plain AbstractDesignMetadata instance has no annotation
	 * and gets null.
	 */
	public DataEntityTypeAttribute getDataEntityTypeAttribute() {
		Class<? extends AbstractDesignMetadata> clazz = this.getClass();
		DataEntityTypeAttribute annotation = clazz.getAnnotation(DataEntityTypeAttribute.class);
		return annotation;
	}
	

}
