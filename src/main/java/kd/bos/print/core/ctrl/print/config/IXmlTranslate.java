/*
 * Contract for objects that convert themselves to and from a JDOM XML element and report a name.
 */
package kd.bos.print.core.ctrl.print.config;

import org.jdom.Element;

public interface IXmlTranslate {

	public Element toXmlElement();
	
	/**
	 * 由于给定的元素生成对象
	 * 
	 * @param element
	 * @return
	 */
	public Object fromXmlElement(Element element);
	
	public String getName();
}
