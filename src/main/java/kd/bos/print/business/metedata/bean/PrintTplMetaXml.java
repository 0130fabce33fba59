/*
 * JAXB bean for a print template under the root element prtdata, holding only the design data
 * string and a resource list; because the access type is NONE, only the annotated fields are
 * bound.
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
public class PrintTplMetaXml {

	@XmlElement(name = "data")
	private String data;
	/**
	 * Each entry becomes a resource element inside a resources wrapper.
	 */
	@XmlElementWrapper(name="resources")
	@XmlElement(name="resource")
	private List<TplResource> resources;

	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}

	public List<TplResource> getResources() {
		return resources;
	}

	public void setResources(List<TplResource> resources) {
		this.resources = resources;
	}


}
