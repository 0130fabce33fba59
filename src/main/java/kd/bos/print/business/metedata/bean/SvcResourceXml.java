/*
 * JAXB root xmldata that is itself a list of resource items, each written as a longtextdata
 * element describing one row's text column: route key, table, column, text type, encoding, primary
 * key columns and the data. Items are added through addItem or setResourceItems, and
 * getResourceItems returns the list itself for marshalling.
 */
package kd.bos.print.business.metedata.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import kd.bos.db.DBRoute;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "xmldata")
public class SvcResourceXml extends ArrayList<SvcResourceXml.ResourceItem> {

	@XmlElement(name = "longtextdata")
	public List<ResourceItem> getResourceItems() {
		return this;
	}

	public void addItem(ResourceItem item) {
		this.add(item);
	}

	/**
	 * Appends rather than replaces, so calling it twice keeps the earlier items; a null list
	 * throws NullPointerException from addAll.
	 */
	public void setResourceItems(List<ResourceItem> items) {
		this.addAll(items);
	}

	@XmlAccessorType(XmlAccessType.NONE)
	public static class ResourceItem {
		/**
		 * Defaults target the FDATA column of t_svc_printresource on the base route, with
		 * Base64-encoded blob text; only pkCols and data have setters, so this class offers no way
		 * to change the other attributes.
		 */
		@XmlAttribute(name = "dbkey")
		private String dbKey = DBRoute.base.getRouteKey();
		@XmlAttribute(name = "tablename")
		private String table = "t_svc_printresource";
		@XmlAttribute(name = "colname")
		private String colname = "FDATA";
		@XmlAttribute(name = "texttype")
		private String texttype = "blob";
		@XmlAttribute(name = "textencode")
		private String textencode = "Base64";
		@XmlElementWrapper(name = "pkcols")
		@XmlElement(name = "pkcol")
		private List<PKCol> pkCols;

		@XmlElement(name = "data")
		private String data;

		public String getDbKey() {
			return dbKey;
		}

		public String getTable() {
			return table;
		}

		public String getColname() {
			return colname;
		}

		public String getTexttype() {
			return texttype;
		}

		public String getTextencode() {
			return textencode;
		}

		public List<PKCol> getPkCols() {
			return pkCols;
		}

		public String getData() {
			return data;
		}

		public void setPkCols(List<PKCol> pkCols) {
			this.pkCols = pkCols;
		}

		public void setData(String data) {
			this.data = data;
		}
	}


	/**
	 * Primary key descriptor written as name, type and value attributes; name and type default to
	 * FID and 11 and have no setters, so only value can be set through code.
	 */
	public static class PKCol {
		private String name = "FID";
		private int type = 11;
		private String value;

		@XmlAttribute(name = "name")
		public String getName() {
			return name;
		}

		@XmlAttribute(name = "type")
		public int getType() {
			return type;
		}

		@XmlAttribute(name = "value")
		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}
}
