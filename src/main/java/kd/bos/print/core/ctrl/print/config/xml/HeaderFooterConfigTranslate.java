/*
 * Translates a header and footer model to and from an XML element named headerfooter. Reading
 * passes the element to the base class, and writing returns the base class's rootElement without
 * adding header or footer children.
 */
package kd.bos.print.core.ctrl.print.config.xml;

import kd.bos.print.core.ctrl.print.config.AbstractXmlTranslate;
import kd.bos.print.core.ctrl.print.config.IConfigModel;
import kd.bos.print.core.ctrl.print.config.ui.HeaderFooterModel;

import org.jdom.Element;

public class HeaderFooterConfigTranslate extends AbstractXmlTranslate {

	public static final String NAME = "headerfooter";
	public static final String E_header ="header";
	public static final String E_footer = "footer";
	public static final String A_TYPE = "type";
	public static final String TYPE_THREE = "three";
	public static final String TYPE_CANVAS = "canvas";
	
	public HeaderFooterConfigTranslate(IConfigModel model) {
		super(model);
	}

	@Override
	public String getName() {
		return NAME;
	}
	
	@Override
	public Object fromXmlElement(Element element) {
		super.fromXmlElement(element);
		return this;
	}

	@Override
	public Element toXmlElement() {
		// With a null model the header and footer lookups are skipped and rootElement is returned
		// as is.
		if(model != null){
			((HeaderFooterModel)model).getHeader();
			((HeaderFooterModel)model).getFooter();
		}
		
		return rootElement;
	}

}
