/*
 * JAXB bean for a library template, serialized under the root element prtdata, the same root name
 * that PrintTplMetaXml uses. It carries the library columns of LibraryDesignMetadata along with
 * the design data and a resource list. With XmlAccessType.NONE only the annotated fields below are
 * bound, so the getters and setters play no part in marshalling.
 */
package kd.bos.print.business.metedata.bean;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * xml对象
 * 
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "prtdata")
public class LibraryMetaXml {

	@XmlElement(name="groupId")
	private long groupId;

	@XmlElement(name="paperdirection")
	private String paperdirection;

	@XmlElement(name="picwidth")
	private int picwidth;

	@XmlElement(name="picture")
	private String picture;

	@XmlElement(name="picHeight")
	private int picHeight;

	@XmlElement(name="data")
	private String data;
	
	/**
	 * Written as a resources wrapper element that holds one resource element per list entry; a
	 * null list writes no wrapper at all.
	 */
	@XmlElementWrapper(name="resources")
	@XmlElement(name="resource")
	private List<TplResource> resources;

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getPaperdirection() {
		return paperdirection;
	}

	public void setPaperdirection(String paperdirection) {
		this.paperdirection = paperdirection;
	}

	public int getPicwidth() {
		return picwidth;
	}

	public void setPicwidth(int picwidth) {
		this.picwidth = picwidth;
	}

	public int getPicHeight() {
		return picHeight;
	}

	public void setPicHeight(int picHeight) {
		this.picHeight = picHeight;
	}

	public List<TplResource> getResources() {
		return resources;
	}

	public void setResources(List<TplResource> resources) {
		this.resources = resources;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

}
